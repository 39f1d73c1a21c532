/*
 * Callbacks an ad network fires as an ad loads, fails, appears and closes.
 */
package com.norriro.ads.core;

public interface AdListener {
    public void onAdLoaded();
    public void onAdFailed();
    public void onAdShown();
    public void onAdHidden();
}
