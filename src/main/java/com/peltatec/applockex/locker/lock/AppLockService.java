/*
 * Runs in the background and polls usage events every half second to learn which package last
 * moved to the foreground. When that package is in the locked set and has not been unlocked since
 * it came forward, it starts LockService for it. The locked set is a snapshot of the locked-apps
 * preference keys, reloaded by refresh. The static unlocked set is filled by LockService after a
 * correct code and emptied whenever the front app changes or, if the setting is on, when the
 * screen turns off. A static instance lets the static helpers reach the running service.
 */
package com.peltatec.applockex.locker.lock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches which app comes to the front and shows the lock screen over a locked one.
 */
public class AppLockService extends Service {

	/**
	 * Milliseconds between polls, since Handler delays are in milliseconds.
	 */
	private static final long POLL_INTERVAL = 500;

	/**
	 * Set in onCreate and cleared in onDestroy; isRunning, refresh and restart treat null as not
	 * running.
	 */
	private static AppLockService instance;
	// locked apps that were unlocked and are still in front
	private static final Set<String> unlocked = new HashSet<String>();

	/**
	 * Created on the thread that runs onCreate, the main thread for a service. Polls, the receiver
	 * and LockService's view callbacks therefore all touch the sets on that one thread.
	 */
	private final Handler handler = new Handler();
	private Set<String> lockedPackages = new HashSet<String>();
	/**
	 * Last package seen moving to the front. It stays null until the first such event, so nothing
	 * is locked before then.
	 */
	private String foreground;
	/**
	 * Lower bound of the next usage query, moved one millisecond past each foreground event so the
	 * same event is not read twice.
	 */
	private long lastEventTime;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkForeground();
			// Rescheduling after the check keeps exactly one post pending; removeCallbacks in
			// onDestroy ends the loop.
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears every unlocked app and re-checks the current front app at once, so a locked
			// app still in front gets the lock window without waiting for another app switch.
			if (new AppPreferences(context).getBoolean(R.string.pref_key_relock_after_screenoff, R.bool.pref_def_relock_after_screenoff)) {
				unlocked.clear();
				lockIfNeeded();
			}
		}
	};

	public static boolean isRunning(Context context) {
		// Only shows whether an instance in this process was created and not yet destroyed; the
		// context is not read.
		return instance != null;
	}

	public static void start(Context context) {
		context.startService(new Intent(context, AppLockService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, AppLockService.class));
	}

	public static void refresh(Context context) {
		if (instance != null) instance.loadLockedPackages();
	}

	/**
	 * Does nothing when the service is not running. Otherwise a stop followed by a start gives a
	 * new instance whose onCreate reloads all state.
	 */
	public static void restart(Context context) {
		if (instance != null) {
			stop(context);
			start(context);
		}
	}

	static void setUnlocked(String packageName) {
		unlocked.add(packageName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The static set outlives instances, so a new instance starts with no app unlocked.
		unlocked.clear();
		// Starts the query one minute back, so an app brought forward within the last minute is
		// found on the first poll.
		lastEventTime = System.currentTimeMillis() - 60 * 1000;
		loadLockedPackages();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		handler.post(poll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then rebuilds all state.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		unregisterReceiver(screenOffReceiver);
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void loadLockedPackages() {
		// Copies the keys, so edits made after this are seen only after refresh or in a new
		// instance.
		lockedPackages = new HashSet<String>(AppPreferences.getPreferences(this).getAll().keySet());
	}

	private void checkForeground() {
		UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		UsageEvents events = usm.queryEvents(lastEventTime, System.currentTimeMillis() + 1);
		UsageEvents.Event event = new UsageEvents.Event();
		String front = null;
		// Only the last MOVE_TO_FOREGROUND event in the window counts, so switches made between
		// polls are skipped. A null result from queryEvents changes nothing.
		while (events != null && events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				front = event.getPackageName();
				// Advanced only on foreground events, so a poll that finds none reads the same
				// window again next time.
				lastEventTime = event.getTimeStamp() + 1;
			}
		}
		// Example: locked app A is unlocked, then the user opens B and returns to A. If the polls
		// see B and then A, unlocked is emptied each time and A is locked again. If both switches
		// fall within one poll, only A is seen, it equals foreground, and A stays unlocked.
		if (front != null && !front.equals(foreground)) {
			// another app came to the front: the unlocked ones are locked again
			foreground = front;
			unlocked.clear();
			lockIfNeeded();
		}
	}

	private void lockIfNeeded() {
		// A LockService start is requested every time this test passes; LockService keeps one
		// window and only updates the package.
		if (foreground != null && lockedPackages.contains(foreground) && !unlocked.contains(foreground)) {
			LockService.start(this, foreground);
		}
	}
}
