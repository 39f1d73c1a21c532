/*
 * Wraps the StartApp SDK. initialize must run first, because it creates the StartAppAd object that
 * loadAd uses; calling loadAd before that throws NullPointerException. The key passed to loadAd is
 * not used. A received ad is shown at once, and its display and hide events go to the listener.
 */
package com.norriro.ads.startapp;

import android.app.Activity;

import com.norriro.ads.core.AdListener;
import com.norriro.ads.core.AdNetwork;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppAdNetwork implements AdNetwork {
    private StartAppAd startAppAd;
    private AdListener listener;

    @Override
    public void initialize(Activity activity, String[] args) {
        // args[0] and args[1] go to StartAppSDK.init in that order, so the array needs two
        // entries.
        StartAppSDK.init(activity, args[0], args[1], false);
        startAppAd = new StartAppAd(activity);
    }

    @Override
    public void loadAd(Activity activity, String key) {
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Display starts inside the receive callback, so each load ends in a shown ad.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        if (listener != null)
                            listener.onAdHidden();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        if (listener != null)
                            listener.onAdShown();
                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }
                });
                // onAdLoaded fires after showAd has been called, the same order as the InMobi
                // wrapper.
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (listener != null)
                    listener.onAdFailed();
            }
        });
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
