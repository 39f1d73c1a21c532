/*
 * Hosts the main screen: three tabbed fragments in a ViewPager with an icon tab strip, an
 * in-layout rate prompt, and Flurry sessions tied to onStart and onStop. On creation it sets up
 * the ad networks, starts LockService when a password exists and the launching intent is not
 * marked unlocked, and schedules the rate prompt if the user has not yet rated. The static
 * promptPasswordSetup is for other screens: it shows a setup dialog when no password is stored.
 */
package com.peltatec.applockex.locker.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.lock.LockService;
import com.peltatec.applockex.locker.ui.view.PagerSlidingTabStrip;
import com.norriro.ads.AdNetworkManager;
import com.norriro.ads.core.AdProvider;
import com.sisfun.util.view.RateView;

import java.util.HashMap;

public class MainActivity extends FragmentActivity {
	RateView rateDialog;
	AppPreferences prefs;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Initialize Ad Network Manager
		AdNetworkManager.getInstance().initialize(
				this,
				AdProvider.INMOBI,
				AdProvider.START_APP
				,
				new String[] {"YOUR_INMOBI_ID"},
				new String[] {"YOUR_STARTAPP_ID_1", "YOUR_STARTAPP_ID_2"});
		
		ViewPager pager = (ViewPager) findViewById(R.id.tab_pager);
		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

		PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
		indicator.setViewPager(pager);

		// With three tabs, a limit of 2 keeps every tab fragment alive while the user swipes
		// between them.
		pager.setOffscreenPageLimit(2);

		startLockServiceIfNeeded(false);

		rateDialog = new RateView(this, null);
		rateDialog.attachTo(this);
		rateDialog.setVisibility(View.GONE);

		prefs = new AppPreferences(this);
		// The prompt appears 500 ms after creation and only while the has-rate preference is
		// false. Only the rate button sets that preference, so dismissing the prompt brings it
		// back next launch.
		if (!prefs.getBoolean(R.string.pref_key_has_rate, R.bool.pref_def_has_rate)) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showRatePrompt(false);
				}
			}, 500);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible rate prompt; the activity only closes when the prompt is
		// already hidden.
		if (rateDialog.getVisibility() == View.VISIBLE) {
			rateDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {

		private final String[] tabTitles = {
			"Lock", "Setting", "More"
		};
		/**
		 * Caches each fragment by its tab title, so getItem returns the same instance for a
		 * position. The tab names in getItem must match tabTitles exactly, or put stores null.
		 */
		private final HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
		
		private final int[] tabIcons = {
			R.drawable.tab_icon_lock,
			R.drawable.tab_icon_setting,
			R.drawable.tab_icon_more
		};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			String tag = tabTitles[position];
			Fragment fragment = fragments.get(tag);
			
			if (fragment == null) {
				if ("Lock".equals(tag)) {
					fragment = new LockedAppsFragment();
				} else if ("Setting".equals(tag)) {
					fragment = new SettingsFragment();
				} else if ("More".equals(tag)) {
					fragment = new BaseListFragment();
				}
				
				fragments.put(tag, fragment);
			}
			
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the three titles; for example, position 4 gives
			// "Setting".
			return tabTitles[position % tabTitles.length];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public int getIconResId(int index) {
			return tabIcons[index];
		}
	}

	/**
	 * finishAfter decides whether either button also closes the activity. onCreate always passes
	 * false.
	 */
	private void showRatePrompt(final boolean finishAfter) {
		rateDialog.setVisibility(View.VISIBLE);
		rateDialog.setButtonListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateDialog.setVisibility(View.GONE);
				// The preference is written only on the rate button, before the market is opened.
				AppPreferences.apply(prefs.putValue(R.string.pref_key_has_rate, true));

				MarketLauncher.open(MainActivity.this, getPackageName());
				
				if (finishAfter) {
					finish();
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateDialog.setVisibility(View.GONE);
				
				if (finishAfter) {
					finish();
				}
			}
		});
	}

	/**
	 * Starts LockService only when a password is set and the launching intent does not carry a
	 * true unlocked flag.
	 */
	private void startLockServiceIfNeeded(boolean restart) {
		Intent i = getIntent();

		boolean unlocked = i.getBooleanExtra("com.peltatec.locker.unlocked", false);

		AppPreferences prefs = new AppPreferences(this);
		if (!prefs.isPasswordEmpty() && !unlocked) {
			LockService.start(this, getPackageName());
		}

		// Rewrites the flag on this activity's own intent to !restart. With restart false it
		// becomes true, so any later call on this same intent skips the service start.
		i.putExtra("com.peltatec.locker.unlocked", !restart);
	}

	/**
	 * Returns true when no password is stored and the setup dialog was shown, so the caller can
	 * stop its own action. The dialog is shown before its layout is set, because the window
	 * content is applied to the live dialog.
	 */
	public static boolean promptPasswordSetup(final Context ctx, final Intent i) {
		AppPreferences prefs = new AppPreferences(ctx);
		if (prefs.isPasswordEmpty()) {
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			final Window window = dialog.getWindow();

			dialog.show();
			window.setContentView(R.layout.dialog_empty_password);

			Button ok = (Button) window.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					ItemSelectDialog chooser = new ItemSelectDialog(ctx);
					chooser.setItems("Choose Lock Type", new String[] { "Pattern", "Password" },
							new ItemSelectDialog.OnItemSelectListener() {

								@Override
								public void onItemSelected(int index) {
									// Maps the chooser index to the password_type extra: 0
									// ("Pattern") sends 2 and 1 ("Password") sends 1.
									int type = index == 0 ? 2 : 1;

									Intent i = new Intent(ctx, SetUnlockPasswordActivity.class);
									i.putExtra("password_type", type);

									ctx.startActivity(i);
								}
							});

					chooser.show();
				}
			});

			return true;
		}

		return false;
	}
}
