/*
 * Builds the settings screen. Rows open the lock-type chooser, the wallpaper picker, the rating
 * page or a share sheet, and switches control the lock service, vibration and relocking after the
 * screen turns off. The view is found first, then filled from AppPreferences and the service
 * state, and only then are the listeners attached. The app-lock switch starts or stops
 * AppLockService directly, and onResume refreshes it and the lock-type label.
 */
package com.peltatec.applockex.locker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.lock.AppLockService;
import com.peltatec.applockex.locker.ui.view.SwitchView;

public class SettingsFragment extends Fragment implements View.OnClickListener, SwitchView.OnCheckedChangeListener {

	View changeLockTypeRow;
	View changePasswordRow;
	View wallpaperRow;
	View rateRow;
	View shareRow;
    public static boolean dataChanged = false;
	
	
	TextView lockTypeText;
	SwitchView appLockSwitch;
	SwitchView vibrationSwitch;
	SwitchView lockOffSwitch;
	

	/**
	 * Created in initSettings and used afterwards by the switch handlers, the rate row and
	 * onResume.
	 */
	AppPreferences prefs;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting_fragment, null);
		
		findViews(rootView);
		// Settings are applied before the listeners are bound, so setting the initial switch
		// states does not run onCheckedChanged.
		initSettings();
		bindListeners();
		
		return rootView;
	}
	
	protected void findViews(View rootView) {
		changeLockTypeRow = rootView.findViewById(R.id.setting_change_lock_type);
		changePasswordRow = rootView.findViewById(R.id.setting_change_lock_pw);
		wallpaperRow = rootView.findViewById(R.id.setting_lock_wallpaper);
		rateRow = rootView.findViewById(R.id.btn_rate);
		shareRow = rootView.findViewById(R.id.btn_share);

		lockTypeText =(TextView)rootView.findViewById(R.id.setting_curr_lock_type);
		
		appLockSwitch = (SwitchView)rootView.findViewById(R.id.setting_switch_app_lock);
		vibrationSwitch = (SwitchView)rootView.findViewById(R.id.setting_switch_vibration);
		lockOffSwitch = (SwitchView)rootView.findViewById(R.id.setting_switch_lock_when_screen_off);
	}
	
	protected void initSettings() {
		
		prefs = new AppPreferences(getActivity());
		
		// The app-lock switch shows whether the service is running, not a stored preference.
		boolean isLockerEnabled = AppLockService.isRunning(getActivity());
		appLockSwitch.setChecked(isLockerEnabled);
		
		boolean isLockWhenScreenOff = prefs.getBoolean(R.string.pref_key_relock_after_screenoff, R.bool.pref_def_relock_after_screenoff);
		lockOffSwitch.setChecked(isLockWhenScreenOff);
		
		boolean shouldVibrate = prefs.getBoolean(R.string.pref_key_vibrate, R.bool.pref_def_vibrate);
		vibrationSwitch.setChecked(shouldVibrate);
		
		int lockType = prefs.getLockType();
		// A lock type of 1 shows Password; any other value shows Pattern.
		String lockTypeDesc = lockType == 1 ? "Password" : "Pattern"; 
		lockTypeText.setText(lockTypeDesc);
	}
	
	protected void bindListeners() {
		changeLockTypeRow.setOnClickListener(this);
		changePasswordRow.setOnClickListener(this);
		
		rateRow.setOnClickListener(this);
		shareRow.setOnClickListener(this);
		wallpaperRow.setOnClickListener(this);
		
		appLockSwitch.setOnCheckedChangeListener(this);
		vibrationSwitch.setOnCheckedChangeListener(this);
		lockOffSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == changeLockTypeRow) {
			
			final ItemSelectDialog dialog = new ItemSelectDialog(getActivity());
			final String[] items = new String[] {"Pattern","Password"};
			dialog.setItems("Choose Lock Type", items, new ItemSelectDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(int index) {
					// The label changes before anything is saved. If the user leaves
					// SetUnlockPasswordActivity without saving, onResume sets the label back from
					// the preferences.
					lockTypeText.setText(items[index]);
					
					// 2 = pattern, 1 = PIN
					int lockType = index == 0 ?  2 : 1;
				
					Intent intent = new Intent(getActivity(), SetUnlockPasswordActivity.class);
					intent.putExtra("password_type", lockType);
					getActivity().startActivity(intent);
				}
			});
			dialog.show();
		} else if(v == changePasswordRow) {
			// no action for this row
		} else if(v == wallpaperRow) {
			Intent intent = new Intent(getActivity(), LockWallpaperSelectActivity.class);
			startActivity(intent);
		} else if(v == rateRow) {
		    // The rating flag is stored before the market is opened, whether or not the user
		    // actually rates the app.
		    AppPreferences.apply(prefs.putValue(R.string.pref_key_has_rate, true));
			MarketLauncher.rateApp(getActivity(), getActivity().getPackageName());
		} else if(v == shareRow) {
		    String title = getResources().getString(R.string.str_share_title);
		    // The share text is the share-content string followed directly by the package name.
		    String body = getResources().getString(R.string.str_share_content) + getActivity().getPackageName();
		    MarketLauncher.shareText(getActivity(), title, body);
		}
	}

	@Override
	public void onCheckedChanged(SwitchView switchView, boolean checked) {
		
		if(switchView == vibrationSwitch) {
			AppPreferences.apply(prefs.putValue(R.string.pref_key_vibrate, checked));
			return;
		}
		
		if(switchView == lockOffSwitch) {
			AppPreferences.apply(prefs.putValue(R.string.pref_key_relock_after_screenoff, checked));
			return;
		}
		
		if(switchView == appLockSwitch) {
			if (checked) {
				// If promptPasswordSetup returns true, the switch is turned back off and the
				// service is not started.
				if (MainActivity.promptPasswordSetup(getActivity(), null)) {
					appLockSwitch.setChecked(false);
				} else {
					boolean running = AppLockService.isRunning(getActivity());
					if(!running) {
						AppLockService.start(getActivity());
					}
				}
			} else {
				// Turning the switch off stops the service only if it is running.
				boolean running = AppLockService.isRunning(getActivity());
				if(running) {
					Log.d("","toggleService() Service is running, now stopping");
					AppLockService.stop(getActivity());
				}
			}
			return;	
		}
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    refreshAppLockSwitch();
	    // The label is read again here so it shows the stored lock type after
	    // SetUnlockPasswordActivity returns.
	    lockTypeText.setText(prefs.getLockType() == 1 ? "Password" : "Pattern");
	}
	
    public void refreshAppLockSwitch() {
        appLockSwitch.setChecked(AppLockService.isRunning(getActivity()));
    }
}
