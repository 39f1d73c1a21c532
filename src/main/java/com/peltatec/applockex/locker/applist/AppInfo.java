/*
 * Holds one app's package name, label, icon and locked flag for the two list adapters. isClickable
 * compares the package with the running app's own package name.
 */
package com.peltatec.applockex.locker.applist;

import android.graphics.drawable.Drawable;

import com.peltatec.applockex.locker.ui.AppLockApplication;

public class AppInfo {
	public String packageName;
	public CharSequence label;
	public Drawable icon;
	// locked
	public boolean checked;

	/**
	 * checked starts as the caller's locked state; AppListAdapter.toggleItem later flips it in
	 * place.
	 */
	public AppInfo(String packageName, CharSequence label, Drawable icon, boolean checked) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.checked = checked;
	}

	// this app itself can't be locked from the list
	public boolean isClickable() {
		return !AppLockApplication.getContext().getPackageName().equals(packageName);
	}
}
