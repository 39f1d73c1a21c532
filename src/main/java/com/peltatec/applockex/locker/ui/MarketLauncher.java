/*
 * Starts outside activities: it opens an intent for a package name, uses the same call for rating,
 * and shows a share chooser for plain text.
 */
package com.peltatec.applockex.locker.ui;

import android.content.Context;
import android.content.Intent;

import com.sisfun.util.intent.IntentHelper;

public class MarketLauncher {

	public static void open(Context context, String packageName) {
		try {
			// Any exception from building or starting the intent is printed and dropped, so the
			// caller gets no sign of failure.
			context.startActivity(IntentHelper.getPackageIntent(packageName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void rateApp(Context context, String packageName) {
		open(context, packageName);
	}

	public static void shareText(Context context, String title, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// title is used only as the chooser title; no subject extra is set.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
