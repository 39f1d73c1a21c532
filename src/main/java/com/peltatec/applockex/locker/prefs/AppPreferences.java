/*
 * Wraps two preference stores. One is the default store for settings, read through string-resource
 * keys; the other is a separate private file whose keys are the locked package names. Boolean
 * writes return an editor for the caller to apply. String writes collect in one shared editor that
 * save commits synchronously and then drops. The lock type decides which saved code getUnlockCode
 * returns.
 */
package com.peltatec.applockex.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.peltatec.applockex.R;

public class AppPreferences {

	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * Pending string edits. It is created by the first putString and set back to null by save, so
	 * edits not followed by save are never written.
	 */
	private SharedPreferences.Editor editor;

	public AppPreferences(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// the locked apps: one key per package name
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
	}

	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}

	/**
	 * Nothing is written until the caller applies the returned editor, for instance through apply.
	 */
	public SharedPreferences.Editor putValue(int keyRes, boolean value) {
		return prefs.edit().putBoolean(context.getString(keyRes), value);
	}

	public boolean getBoolean(int keyRes, int defaultBoolRes) {
		// The default comes from a boolean resource, so a key never written reads as that
		// resource's value.
		return prefs.getBoolean(context.getString(keyRes), context.getResources().getBoolean(defaultBoolRes));
	}

	public String getString(int keyRes) {
		// Gives null for a key never written.
		return prefs.getString(context.getString(keyRes), null);
	}

	public void putString(int keyRes, String value) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putString(context.getString(keyRes), value);
	}

	public void putStringResource(int keyRes, int valueRes) {
		putString(keyRes, context.getString(valueRes));
	}

	public void save() {
		if (editor != null) {
			// commit writes synchronously before returning, so a read right after save sees the
			// values.
			editor.commit();
			editor = null;
		}
	}

	// 1 = PIN, 2 = pattern
	public int getLockType() {
		String type = getString(R.string.pref_key_lock_type);
		// Only the password type string gives 1; any other value, including nothing saved, gives
		// 2.
		return context.getString(R.string.pref_val_lock_type_password).equals(type) ? 1 : 2;
	}

	public String getUnlockCode() {
		// Example: with the type saved as the password value this reads the PIN key; otherwise it
		// reads the pattern key, or gives null if that was never set.
		return getString(getLockType() == 1 ? R.string.pref_key_password : R.string.pref_key_pattern);
	}

	public boolean isPasswordEmpty() {
		// True for both null and empty codes, which covers a first run where nothing was saved.
		return TextUtils.isEmpty(getUnlockCode());
	}
}
