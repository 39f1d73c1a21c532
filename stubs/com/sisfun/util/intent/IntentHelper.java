// Replacement for the sisfun utility library's intent helper: the app market page of a package.
package com.sisfun.util.intent;

import android.content.Intent;
import android.net.Uri;

public class IntentHelper {
    public static Intent getPackageIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
