// Stand-in for the InMobi SDK: why an interstitial did not load.
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}
