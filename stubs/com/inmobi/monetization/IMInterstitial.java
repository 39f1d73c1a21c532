// Stand-in for the InMobi SDK: no ad server is reachable, so every load answers "no ad" later on the main looper.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String slotId) {
    }

    public void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * Shows nothing here, unlike InMobi, which shows a loaded ad.
     */
    public void show() {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }
}
