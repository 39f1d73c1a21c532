/*
 * Gathers the lock-screen options that LockService applies. Vibration and lock type come from
 * preferences; button order, pattern bitmap, grid size and both stealth modes are fixed defaults.
 */
package com.peltatec.applockex.locker.lock;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;

public class LockSettings {

	public boolean vibrate;
	// 1 = PIN, 2 = pattern
	public int type;
	public boolean switchButtons = false;
	public Bitmap patternBitmap = null;
	/**
	 * PatternView takes this as the grid side, so 3 gives nine cells.
	 */
	public int patternSize = 3;
	public boolean stealthMode = false;
	public boolean errorStealthMode = false;

	public LockSettings(Context context) {
		AppPreferences prefs = new AppPreferences(context);
		vibrate = prefs.getBoolean(R.string.pref_key_vibrate, R.bool.pref_def_vibrate);
		type = prefs.getLockType();
	}
}
