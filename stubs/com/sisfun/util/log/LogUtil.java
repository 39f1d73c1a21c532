// Replacement for the sisfun utility library's logger: writes to the Android log.
package com.sisfun.util.log;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.d("LogUtil", message);
    }
}
