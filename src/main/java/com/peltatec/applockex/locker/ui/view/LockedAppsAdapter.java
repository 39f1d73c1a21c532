/*
 * Shows the given list in the same order, followed by one extra cell that is always last. The
 * adapter keeps the caller's list itself, so removeItem changes that list and the caller has to
 * call notifyDataSetChanged to redraw.
 */
package com.peltatec.applockex.locker.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.applist.AppInfo;

import java.util.List;

/**
 * The Lock tab's grid: a cell per locked app, then the "add" cell last.
 */
public class LockedAppsAdapter extends BaseAdapter {

	private final Context context;
	private final List<AppInfo> apps;

	public LockedAppsAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// One more than the number of apps for the add cell, so an empty list still shows one
		// cell.
		return apps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item and getItem returns null there, while getApp at that position
		// would throw.
		return position < apps.size() ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AppInfo getApp(int position) {
		return apps.get(position);
	}

	public void removeItem(int position) {
		apps.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_locked_app, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.locked_item_icon);
		TextView label = (TextView) convertView.findViewById(R.id.locked_item_label);
		// Both branches set both the icon and the label, because a recycled view may have shown
		// either kind of cell.
		if (position < apps.size()) {
			icon.setImageDrawable(apps.get(position).icon);
			label.setText(apps.get(position).label);
		} else {
			icon.setImageResource(android.R.drawable.ic_input_add);
			label.setText("Add");
		}
		return convertView;
	}
}
