// Stand-in for the InMobi SDK: no ad service is reachable here.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    public static void initialize(Activity activity, String appId) {
    }
}
