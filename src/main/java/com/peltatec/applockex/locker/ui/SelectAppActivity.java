/*
 * Lists apps through AppListAdapter and lets the user toggle them. Each tap on a clickable row
 * flips the adapter's check state, records the package name locally, and shows or hides the row's
 * check image. Leaving by back or the back icon sets LockedAppsFragment.dataChanged and asks
 * AppLockService to refresh.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.applist.AppInfo;
import com.peltatec.applockex.locker.applist.AppListAdapter;
import com.peltatec.applockex.locker.lock.AppLockService;

import java.util.Vector;

/**
 * 选择应用
 */
public class SelectAppActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AppListAdapter.AppListListener {

	private ListView listView;
	private ImageView backButton;
	private ProgressBar progressBar;
	private AppListAdapter appAdapter;
	/**
	 * A first tap adds a package and a second removes it, so it holds only the packages toggled an
	 * odd number of times during this visit.
	 */
	private Vector<String> selectedPackages = new Vector<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_select_app);

		initViews();
		bindListeners();
	}

	private void bindListeners() {
		appAdapter.setListener(this);
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lvAppList);
		backButton = (ImageView) findViewById(R.id.iv_back);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);

		listView.setVisibility(View.VISIBLE);
		// The loading callbacks do nothing, so the list is shown at once and the progress bar
		// stays hidden.
		progressBar.setVisibility(View.GONE);

		appAdapter = new AppListAdapter(this);
		listView.setAdapter(appAdapter);
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadComplete(boolean isEmpty) {
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
		AppInfo selectItem = (AppInfo) appAdapter.getItem(position);

		if (selectItem.isClickable()) {
			appAdapter.toggleItem(selectItem);

			if (selectedPackages.contains(selectItem.packageName)) {
				selectedPackages.remove(selectItem.packageName);
			} else {
				selectedPackages.add(selectItem.packageName);
			}

			View imageView = itemView.findViewById(R.id.applist_item_image);
			// Reads checked after toggleItem, so the image reflects the new state of the row.
			imageView.setVisibility(selectItem.checked ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// True only if some package is still toggled; checking an app and then unchecking it again
		// leaves it false. The refresh still runs either way.
		LockedAppsFragment.dataChanged = selectedPackages.size() > 0;

		AppLockService.refresh(getApplicationContext());
		super.onBackPressed();
	}
}
