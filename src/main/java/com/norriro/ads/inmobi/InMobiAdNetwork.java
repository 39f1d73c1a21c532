/*
 * Wraps the InMobi interstitial API. Each loadAd builds a new interstitial for the given key and
 * shows it as soon as it loads. Show, dismiss, load and failure events are relayed to one
 * AdListener. The listener field is read only when an event arrives, so every callback sees the
 * latest listener set.
 */
package com.norriro.ads.inmobi;

import android.app.Activity;

import com.norriro.ads.core.AdListener;
import com.norriro.ads.core.AdNetwork;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.sisfun.util.log.LogUtil;

import java.util.Map;

public class InMobiAdNetwork implements AdNetwork {
    /**
     * Replaced on every loadAd call; only the newest interstitial is referenced here.
     */
    private IMInterstitial interstitial;
    private AdListener listener;

    @Override
    public void initialize(Activity activity, String[] args) {
        // Only args[0] is passed to InMobi.initialize; an empty array throws
        // ArrayIndexOutOfBoundsException.
        InMobi.initialize(activity, args[0]);
    }

    @Override
    public void loadAd(final Activity activity, String key) {
        interstitial = new IMInterstitial(activity, key);
        interstitial.loadInterstitial();

        interstitial.setIMInterstitialListener(new IMInterstitialListener() {
            @Override
            public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
                // Every relay checks for null so the network can run with no listener attached.
                if (listener != null)
                    listener.onAdShown();
            }

            // Leaving the app is not reported to the listener.
            @Override
            public void onLeaveApplication(IMInterstitial imInterstitial) {

            }

            @Override
            public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
                if (listener != null)
                    listener.onAdHidden();
            }

            @Override
            public void onInterstitialLoaded(IMInterstitial imInterstitial) {
                // Shows the ad right away, so callers never call show themselves; onAdLoaded fires
                // after show has been requested.
                LogUtil.log("load success");
                if (interstitial != null)
                    interstitial.show();
                if (listener != null)
                    listener.onAdLoaded();
            }

            // Ad interactions are not reported to the listener.
            @Override
            public void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> map) {

            }

            @Override
            public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
                // Failure is reported without the error code, so the listener cannot tell one
                // failure from another.
                LogUtil.log("load faild");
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
