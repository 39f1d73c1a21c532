/*
 * Gives Robolectric tests shared helpers. It provides the application, a way to run main-looper
 * tasks up to a time, saving a lock code and type, locking packages, and registering fake
 * installed apps. It also finds started services and drives the PIN pad and pattern grid as a user
 * would. Background AsyncTask work runs inline when started, but its callbacks still wait on the
 * main looper, so a test has to idle before the results arrive.
 */
package com.peltatec.applockex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatec.applockex.locker.lock.PatternView;
import com.peltatec.applockex.locker.prefs.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** What the tests share: the app, a main looper to run, codes, installed apps and taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run their background part at once; results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle(long millis) {
        // idleFor moves the paused main looper's clock ahead and runs whatever becomes due, such
        // as AppLockService polls every 500 ms or a pattern's 600 ms delayed clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void saveCode(int keyRes, int typeRes, String code) {
        AppPreferences prefs = new AppPreferences(app);
        prefs.putString(keyRes, code);
        prefs.putStringResource(R.string.pref_key_lock_type, typeRes);
        // save commits the code and the type in one synchronous write, so LockService reads both
        // at once.
        prefs.save();
    }

    protected void savePin(String pin) {
        saveCode(R.string.pref_key_password, R.string.pref_val_lock_type_password, pin);
    }

    protected void lockApps(String... packages) {
        // Each commit is written before the next package. The app reads only the key, never the
        // value true.
        for (String pkg : packages) AppPreferences.getPreferences(app).edit().putBoolean(pkg, true).commit();
    }

    // an installed app whose activity answers the filter
    protected void install(String pkg, String activity, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, activity);
        // addActivityIfNotPresent leaves an existing entry in place, so installing the same
        // package twice is harmless.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    protected void installLauncherApp(String pkg) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity name is the package name followed by .Main.
        install(pkg, pkg + ".Main", filter);
    }

    // the next started service of that class, passing over others
    protected Intent startedService(Class<?> service) {
        // getNextStartedService takes intents off the queue, so services passed over here are gone
        // for later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    protected static View withText(View root, String text) {
        // Matches only a shown TextView with exactly this text; Buttons count, being TextViews,
        // and a hidden match is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static void tapKeys(View root, String keys) {
        // One tap per character, matched to the pad keys by their labels; a character with no
        // shown view gives null and the tap throws.
        for (char key : keys.toCharArray()) withText(root, String.valueOf(key)).performClick();
    }

    // a drag across the cells of a 3x3 grid
    protected static void drawPattern(PatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // Aims at each cell's centre assuming size 3; for example, a 300 by 300 view puts cell
            // 5 at (250, 150).
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event has time 0, which PatternView does not read.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // The release at the last cell's point triggers onPatternDetected with the full list.
            if (i == cells.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
