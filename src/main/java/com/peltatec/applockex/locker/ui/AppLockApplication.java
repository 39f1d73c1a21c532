/*
 * Keeps a static reference to the running Application so any code can reach a Context or Resources
 * without holding one, and turns on Flurry analytics with its logging off. The reference is set
 * only in onCreate, so the static getters depend on that having run.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;

public class AppLockApplication extends Application {

	private static Application instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Instantiated only, never executed
		new StringLoadTask();
		
		// Configure Flurry
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	public static Context getContext() {
		return instance;
	}

	public static Resources getAppResources() {
		// Dereferences instance directly, so calling this before onCreate has run throws a
		// NullPointerException instead of returning null.
		return instance.getResources();
	}
	
	class StringLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		
	}
}
