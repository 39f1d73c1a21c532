/*
 * Builds, off the main thread, an AppInfo marked locked for each package key in the locked-apps
 * preferences whose package is still installed. The result comes back as a plain Object, so
 * whoever handles it casts it to a List of AppInfo.
 */
package com.peltatec.applockex.locker.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.peltatec.applockex.locker.applist.AppInfo;
import com.peltatec.applockex.locker.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the locked apps that are installed; the result is a List of AppInfo.
 */
public class LockedAppsLoader extends AsyncTask<Void, Void, Object> {

	private final Context context;

	public LockedAppsLoader(Context context) {
		// Keeps the application context, so the running task holds on to no screen.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Object doInBackground(Void... params) {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		// Keys come in the map's order, not sorted, so the list order is not fixed.
		for (String pkg : AppPreferences.getPreferences(context).getAll().keySet()) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				apps.add(new AppInfo(pkg, info.loadLabel(pm), info.loadIcon(pm), true));
			} catch (PackageManager.NameNotFoundException e) {
				// uninstalled since it was locked
			}
		}
		return apps;
	}
}
