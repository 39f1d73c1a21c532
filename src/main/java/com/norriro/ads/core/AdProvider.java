/*
 * Chooses which AdNetwork implementation AdNetworkManager builds.
 */
package com.norriro.ads.core;

public enum AdProvider {
    INMOBI, START_APP
}
