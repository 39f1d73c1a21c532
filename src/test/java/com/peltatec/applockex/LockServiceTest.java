/*
 * Drives the watcher service and the lock-screen service through Robolectric, with two packages
 * locked before each test. toFront feeds a foreground event to the shadow usage-stats service and
 * lets time pass so the watcher can see it. lockScreen then starts the lock-screen request that
 * the watcher or the main screen made, and returns the newest window, which is the lock view.
 * Tests unlock with a PIN or a pattern, then check when a new request follows and when it does
 * not: after leaving the app, on screen off, with the switch off, and when the main screen is
 * recreated.
 */
package com.peltatec.applockex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.peltatec.applockex.locker.lock.AppLockService;
import com.peltatec.applockex.locker.lock.LockService;
import com.peltatec.applockex.locker.lock.PatternView;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The lock at work: AppLockService watches the front app, LockService shows the lock screen. */
public class LockServiceTest extends AppTestCase {
    private static final String MAIL = "com.example.mail";
    private static final String CHAT = "com.example.chat";
    /**
     * Built only by startWatcher, so it stays null in tests that never start the watcher.
     */
    private ServiceController<AppLockService> watcher;
    /**
     * Counts the events toFront has sent, so each new event gets its own, later timestamp.
     */
    private int events;

    @Before
    public void lockTwoApps() {
        lockApps(MAIL, CHAT);
    }

    @After
    public void stopWatcher() {
        // The switch test destroys the watcher itself and the self-lock test never starts one, so
        // the watcher is destroyed here only while it is still running.
        if (AppLockService.isRunning(app)) watcher.destroy();
    }

    private void startWatcher() {
        watcher = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    private void toFront(String pkg) {
        // Events start 50 s in the past and move one second later on each call, so they stay in
        // order and none lies in the future. For example, the third call stamps now minus 48000.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(pkg, System.currentTimeMillis() - 50000 + 1000 * events++, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(600);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    // starts the LockService that was asked for and hands back its lock screen
    private View lockScreen() {
        Intent request = startedService(LockService.class);
        assertNotNull("no lock screen asked for", request);
        Robolectric.buildService(LockService.class, request).create().startCommand(0, 1);
        // The lock screen is added as a window, so the last view in the shadow window manager is
        // the one just shown.
        return windows().get(windows().size() - 1);
    }

    private void unlockWithPin(View screen) {
        tapKeys(screen, "1234");
        withText(screen, "OK").performClick();
    }

    @Test
    public void aLockedAppNeedsThePinAndAnUnlockedOneDoesNot() {
        savePin("1234");
        startWatcher();
        toFront(MAIL);
        View screen = lockScreen();
        tapKeys(screen, "1111");
        withText(screen, "OK").performClick();
        // A wrong PIN only shows the invalid-password toast, and the lock window stays up.
        assertEquals(app.getString(R.string.locker_invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(windows().contains(screen));

        unlockWithPin(screen);
        assertFalse(windows().contains(screen));
        // After the unlock, the watcher keeps seeing the same app in front but asks for no new
        // lock screen.
        idle(600);
        assertNull(startedService(LockService.class));

        // An app outside the locked list asks for nothing, but coming back to a locked app asks
        // again.
        toFront("com.example.notes");
        assertNull(startedService(LockService.class));
        toFront(MAIL);
        assertNotNull(startedService(LockService.class));
    }

    @Test
    public void aLockedAppNeedsThePattern() {
        saveCode(R.string.pref_key_pattern, R.string.pref_val_lock_type_pattern, "0125");
        startWatcher();
        toFront(CHAT);
        View screen = lockScreen();
        PatternView pattern = screen.findViewById(R.id.patternView);
        drawPattern(pattern, 0, 3, 6);
        // Cells are read back as a string of their numbers, so drawing 0, 3, 6 gives "036", which
        // is not the saved code.
        assertEquals("036", pattern.getPatternString());
        idle(600);
        // The wrong pattern stays drawn until 600 ms pass, then it is cleared while the lock
        // screen stays.
        assertEquals("", pattern.getPatternString());
        assertTrue(windows().contains(screen));

        drawPattern(pattern, 0, 1, 2, 5);
        // The right pattern unlocks on its own, with no OK press.
        assertFalse(windows().contains(screen));
    }

    @Test
    public void screenOffRelocksOnlyWhenRelockIsOn() {
        savePin("1234");
        startWatcher();
        toFront(MAIL);
        unlockWithPin(lockScreen());
        // Relock after screen off is on here, so the app in front is locked again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        View screen = lockScreen();

        unlockWithPin(screen);
        AppPreferences.apply(new AppPreferences(app).putValue(R.string.pref_key_relock_after_screenoff, false));
        // With relock turned off, the same broadcast asks for no lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(startedService(LockService.class));
    }

    @Test
    public void theAppLockSwitchStopsAndStartsTheLock() {
        savePin("1234");
        startWatcher();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A code is set, so the main screen asks for the lock screen as soon as it starts.
        assertNotNull(startedService(LockService.class));
        View appLock = main.findViewById(R.id.setting_switch_app_lock);
        appLock.performClick();
        // The stop is only recorded on the shadow application, so the test ends the watcher itself
        // before checking that a locked app now goes unlocked.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        watcher.destroy();
        toFront(MAIL);
        assertNull(startedService(LockService.class));

        // A second click on the switch starts the watcher again.
        appLock.performClick();
        assertNotNull(startedService(AppLockService.class));
    }

    @Test
    public void theAppLocksItselfAtStartUntilTheCodeIsGiven() {
        savePin("1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = lockScreen();
        unlockWithPin(screen);
        assertFalse(windows().contains(screen));
        // recreated, as Android does, with the same intent
        Robolectric.buildActivity(MainActivity.class, main.get().getIntent()).setup();
        // Once the app has been unlocked, a recreated main screen asks for no new lock.
        assertNull(startedService(LockService.class));
    }
}
