/*
 * Lists every installed app that has a launcher activity, one row per package, and marks the rows
 * whose package is a key in the locked-apps preferences. The constructor starts a background load
 * at once. The load first posts a progress update so the listener gets onLoadStart on the main
 * thread, then queries launcher activities. onPostExecute swaps in the new list and calls
 * onLoadComplete. toggleItem flips an item and writes or removes its key immediately, and that key
 * set is what AppLockService and LockedAppsLoader read.
 */
package com.peltatec.applockex.locker.applist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps that have a launcher entry, each marked when locked.
 */
public class AppListAdapter extends BaseAdapter {

	public interface AppListListener {
		void onLoadStart();
		void onLoadComplete(boolean isEmpty);
	}

	private final Context context;
	private final SharedPreferences lockedApps;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private AppListListener listener;

	/**
	 * The load starts before setListener can be called, but onProgressUpdate and onPostExecute run
	 * later on the main thread.
	 */
	public AppListAdapter(Context context) {
		this.context = context;
		this.lockedApps = AppPreferences.getPreferences(context);
		new LoadTask().execute();
	}

	public void setListener(AppListListener listener) {
		this.listener = listener;
	}

	/**
	 * Flips the item in memory and persists the change at once. Locking stores true under the
	 * package name and unlocking removes the key, because readers treat the presence of a key, not
	 * its value, as locked. Callers redraw the row themselves, since nothing here calls
	 * notifyDataSetChanged.
	 */
	public void toggleItem(AppInfo info) {
		info.checked = !info.checked;
		if (info.checked) {
			lockedApps.edit().putBoolean(info.packageName, true).apply();
		} else {
			lockedApps.edit().remove(info.packageName).apply();
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a different app once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field is set on each call and a reused row never keeps the
		// previous app's icon, label or mark.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
		}
		AppInfo info = apps.get(position);
		((ImageView) convertView.findViewById(R.id.applist_item_icon)).setImageDrawable(info.icon);
		((TextView) convertView.findViewById(R.id.applist_item_label)).setText(info.label);
		// GONE rather than INVISIBLE, so the mark takes no space on unlocked rows.
		convertView.findViewById(R.id.applist_item_image).setVisibility(info.checked ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class LoadTask extends AsyncTask<Void, Void, List<AppInfo>> {

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// reaches the listener once the caller has set it
			publishProgress();
			PackageManager pm = context.getPackageManager();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			List<AppInfo> result = new ArrayList<AppInfo>();
			// queryIntentActivities gives one entry per launcher activity, so a package with two
			// launcher icons comes back twice. The set keeps only the first, and its label and
			// icon are the ones used.
			Set<String> seen = new HashSet<String>();
			for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
				String pkg = ri.activityInfo.packageName;
				if (seen.add(pkg)) {
					// Locked state is read from the same preferences toggleItem writes, but only
					// at load time.
					result.add(new AppInfo(pkg, ri.loadLabel(pm), ri.loadIcon(pm), lockedApps.contains(pkg)));
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (listener != null) listener.onLoadStart();
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// The list is replaced only on the main thread, so getView never sees a list that is
			// half built.
			apps = result;
			notifyDataSetChanged();
			if (listener != null) listener.onLoadComplete(result.isEmpty());
		}
	}
}
