/*
 * Contract for an ad provider: initialize with provider arguments, set a listener, then load ads
 * by key.
 */
package com.norriro.ads.core;

import android.app.Activity;

public interface AdNetwork {
    public void initialize(Activity activity, String[] args);
    public void loadAd(Activity activity, String key);
    public void setListener(AdListener listener);
}
