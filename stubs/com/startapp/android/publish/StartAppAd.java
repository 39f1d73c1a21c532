// Stand-in for the StartApp SDK: no ad server is reachable, so every load answers "no ad" later on the main looper.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("StartAppAd", "no ad");
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /**
     * Shows nothing and never calls the listener, unlike StartApp, which shows a loaded ad.
     */
    public void showAd(AdDisplayListener listener) {
    }
}
