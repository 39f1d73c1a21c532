/*
 * Covers the screen with a full-size overlay window that holds a PIN pad or a pattern grid, chosen
 * by the saved lock type. It compares the entry with the saved code for that type. A match marks
 * the package unlocked in AppLockService, removes the window and stops the service. Back instead
 * sends the user to the home screen and stops without unlocking. Further starts while the window
 * is up only replace the package that an unlock will mark.
 */
package com.peltatec.applockex.locker.lock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;

/**
 * Shows the lock screen over the given package in a window of its own until the saved code is given.
 */
public class LockService extends Service {

	/**
	 * Intent extra that carries the package to mark unlocked.
	 */
	private static final String EXTRA_PACKAGE = "com.peltatec.locker.package";

	private WindowManager windowManager;
	/**
	 * Non-null exactly while the overlay is attached; it stops a second window from being added
	 * and stops a double removal.
	 */
	private FrameLayout lockView;
	private String packageName;

	public static void start(Context context, String packageName) {
		context.startService(new Intent(context, LockService.class).putExtra(EXTRA_PACKAGE, packageName));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is skipped. START_NOT_STICKY means a killed service is not recreated just
		// to show the lock again.
		if (intent != null) {
			packageName = intent.getStringExtra(EXTRA_PACKAGE);
			// When the window already exists only packageName changes, so the next correct code
			// unlocks the most recently requested package.
			if (lockView == null) showLockScreen();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		removeLockScreen();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showLockScreen() {
		// The code is read once, when the window is built. It and settings.type both come from
		// getLockType, so the view shown and the code it is checked against always match.
		final String code = new AppPreferences(this).getUnlockCode();
		LockSettings settings = new LockSettings(this);
		// The anonymous layout takes Back on key release; every other key passes through.
		lockView = new FrameLayout(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					goHome();
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};
		lockView.setBackgroundColor(0xFF263238);

		// Type 1 shows the PIN pad; any other value, including the default 2, shows the grid.
		if (settings.type == 1) {
			final PasswordView passwordView = (PasswordView) LayoutInflater.from(this).inflate(R.layout.view_lock_number, lockView, false);
			passwordView.setTactileFeedbackEnabled(settings.vibrate);
			passwordView.setSwitchButtons(settings.switchButtons);
			passwordView.setListener(new PasswordView.OnPasswordListener() {
				@Override
				public void onOkClick() {
					// Compared with equals on the entry, so a null saved code never matches.
					if (passwordView.getPassword().equals(code)) {
						unlock();
					} else {
						Toast.makeText(LockService.this, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
						// The entry is wiped after a wrong PIN, so the next try starts empty.
						passwordView.clearPassword();
					}
				}

				@Override public void onInputStart() {}
				@Override public void onPasswordChanged(String password) {}
				@Override public void onDelete() {}
				@Override public void onClear() {}
				@Override public void onInputEnd() {}
			});
			lockView.addView(passwordView);
		} else {
			final PatternView patternView = (PatternView) LayoutInflater.from(this).inflate(R.layout.view_lock_pattern, lockView, false);
			patternView.setSelectedBitmap(settings.patternBitmap);
			patternView.setSize(settings.patternSize);
			patternView.setTactileFeedbackEnabled(settings.vibrate);
			patternView.setInStealthMode(settings.stealthMode);
			patternView.setInErrorStealthMode(settings.errorStealthMode);
			patternView.setOnPatternListener(new PatternView.OnPatternListener() {
				@Override
				public void onPatternDetected() {
					// Compared with getPatternString, so a saved pattern has to be in that
					// one-character-per-cell form.
					if (patternView.getPatternString().equals(code)) {
						unlock();
					} else {
						// Input is blocked while the wrong path is shown; clearPatternDelayed
						// re-enables it after 600 ms through clearPattern.
						patternView.disableInput();
						patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
						patternView.clearPatternDelayed(600L);
					}
				}

				@Override public void onPatternStart() {}
				@Override public void onPatternCleared() {}
				@Override public void onPatternCellAdded() {}
			});
			lockView.addView(patternView);
		}

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// TYPE_APPLICATION_OVERLAY needs the overlay permission. Flags 0 leave the window
		// focusable, so Back reaches dispatchKeyEvent.
		windowManager.addView(lockView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0,
				PixelFormat.OPAQUE));
	}

	private void unlock() {
		// Marked before the window is removed. AppLockService keeps the mark only until a
		// different app comes to the front.
		AppLockService.setUnlocked(packageName);
		removeLockScreen();
		// stopSelf leads to onDestroy, whose removeLockScreen then finds lockView already null.
		stopSelf();
	}

	// leaves the app locked
	private void goHome() {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		removeLockScreen();
		stopSelf();
	}

	private void removeLockScreen() {
		if (lockView != null) {
			// Nulling the field afterwards makes the later call from onDestroy, after unlock or
			// goHome, do nothing.
			windowManager.removeView(lockView);
			lockView = null;
		}
	}
}
