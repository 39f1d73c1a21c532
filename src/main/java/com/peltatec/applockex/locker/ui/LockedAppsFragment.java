/*
 * Shows the locked apps in a grid, loaded off the main thread by LockedAppsLoader. Tapping the
 * last cell opens the app picker. Tapping any other cell asks whether to unlock that app; on OK
 * its package-name key is removed from the shared preferences and AppLockService is restarted. The
 * static dataChanged flag makes onResume reload the grid.
 */
package com.peltatec.applockex.locker.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.applist.AppInfo;
import com.peltatec.applockex.locker.task.LockedAppsLoader;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.lock.AppLockService;
import com.peltatec.applockex.locker.ui.view.LockedAppsAdapter;
import com.norriro.ads.AdNetworkManager;

import java.util.List;

public class LockedAppsFragment extends Fragment implements AdapterView.OnItemClickListener{
    
    /**
     * Static and shared by every instance. onResume reloads the grid only while this is true, then
     * clears it.
     */
    public static boolean dataChanged = false;
    
	private static final String TAG = LockedAppsFragment.class.getSimpleName();
	private View rootView;
	private GridView gridView;
	private LockedAppsAdapter adapter;
	private TextView loadingView;
	/**
	 * Set in loadLockedApps and used by the delete dialog. Entries are keyed by package name.
	 */
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the root element of the layout are
		// not applied against the container.
		rootView = inflater.inflate(R.layout.fragement_locked_grid, null);
		
		initViews();
		loadLockedApps();		
		bindListeners();
		
		return rootView;
	}

	private void initViews() {
		loadingView = (TextView)rootView.findViewById(R.id.tv_loading);
		gridView = (GridView) rootView.findViewById(R.id.gv_locked_app);
	}

	private void loadLockedApps() {
	    editor = AppPreferences.getPreferences(getActivity()).edit();
		loadingView.setVisibility(View.VISIBLE);
		
		new LockedAppsLoader(getActivity()) {
			@Override
			protected void onPostExecute(Object obj) {
				// The loader hands back an Object, which this cast treats as the list of AppInfo.
				// The adapter is only created here, so a tap before loading finishes finds adapter
				// still null.
				showApps((List<AppInfo>) obj);
			}

			protected void showApps(List<AppInfo> appList) {
				Log.d(TAG, "call onPostExecute");
				adapter = new LockedAppsAdapter(getActivity(), appList);
				gridView.setAdapter(adapter);
				loadingView.setVisibility(View.GONE);
		
				// The ad network is set up only after the first load; reloadLockedApps does not
				// repeat this.
				AdNetworkManager.getInstance().initNetwork(getActivity(), new String[] {"YOUR_AD_APP_ID", ""});
			}
		}.execute();
	}

	private void bindListeners() {
		gridView.setOnItemClickListener(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // the last cell opens the app picker
        if (position == adapter.getCount() - 1) {
            // When promptPasswordSetup returns false, the picker is started here. When it returns
            // true, starting it is left to that call, which was given the same intent.
            if (!MainActivity.promptPasswordSetup(getActivity(), new Intent(getActivity(), SelectAppActivity.class))) {
                getActivity().startActivity(new Intent(getActivity(), SelectAppActivity.class));
            }
        } else {
            final AppInfo appInfo = adapter.getApp(position);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            Window window = dialog.getWindow();
            // The dialog is shown before its content is replaced, because AlertDialog sets up its
            // own window content when first shown and would overwrite an earlier setContentView.
            dialog.show();
            window.setContentView(R.layout.dialog_empty_password);
            Button btnOK = (Button) window.findViewById(R.id.btn_ok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Removing the package-name key from the preferences takes the app off the
                    // locked list. apply writes it asynchronously.
                    editor.remove(appInfo.packageName);
                    editor.apply();
                    // Uses the position captured when the dialog opened, so it relies on the
                    // adapter not changing while the dialog is open.
                    adapter.removeItem(position);
                    adapter.notifyDataSetChanged();
                    AppLockService.restart(getActivity().getApplicationContext());
                }
            });
            TextView title = (TextView) window.findViewById(R.id.tv_title);
            TextView message = (TextView) window.findViewById(R.id.tv_message);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            title.setText("Notice");
            message.setText("Do you want to delete it from locked list ?");
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume dataChanged = " + dataChanged);
        // The flag is cleared only after the reload has started. A change made while the reload
        // runs is still picked up on the next resume only if something sets the flag again.
        if (dataChanged) {
            reloadLockedApps();
            dataChanged = false;
        }
    }

    /**
     * Same as loadLockedApps but without resetting the editor or setting up the ad network again.
     */
    private void reloadLockedApps() {
        loadingView.setVisibility(View.VISIBLE);

        new LockedAppsLoader(getActivity()) {
            @Override
            protected void onPostExecute(Object obj) {
                showApps((List<AppInfo>) obj);
            }

            protected void showApps(List<AppInfo> appList) {
                adapter = new LockedAppsAdapter(getActivity(), appList);
                gridView.setAdapter(adapter);
                loadingView.setVisibility(View.GONE);
            }
        }.execute();
    }

}
