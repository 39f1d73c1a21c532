// Stand-in for the StartApp SDK: no ad service is reachable here.
package com.startapp.android.publish;

import android.app.Activity;

public final class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
