/*
 * Drives the set-code screen through its two rounds: enter the code, press Next, enter it again
 * and press Next. The screen is opened with a password_type extra of 1 for a PIN or 2 for a
 * pattern. When the rounds match, the screen saves the lock type and code, finishes, and starts
 * the watcher service. A mismatch shows a toast or the wrong pattern and saves nothing. The last
 * test checks that the main screen's lock switch sends the user to this screen when no code is
 * set.
 */
package com.peltatec.applockex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltatec.applockex.locker.lock.AppLockService;
import com.peltatec.applockex.locker.lock.PasswordView;
import com.peltatec.applockex.locker.lock.PatternView;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.ui.MainActivity;
import com.peltatec.applockex.locker.ui.SetUnlockPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting the unlock code: a PIN or a pattern, entered twice. */
public class LockSetupTest extends AppTestCase {

    private SetUnlockPasswordActivity open(int type) {
        Intent intent = new Intent(app, SetUnlockPasswordActivity.class).putExtra("password_type", type);
        return Robolectric.buildActivity(SetUnlockPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void pinEnteredTwiceIsSavedAndStartsTheLock() {
        SetUnlockPasswordActivity screen = open(1);
        View root = screen.getWindow().getDecorView();
        Button next = screen.findViewById(R.id.btn_next);
        tapKeys(root, "129");
        // Del removes the last digit, so two digits remain: the second dot is filled and the third
        // is empty.
        withText(root, "Del").performClick();
        assertEquals(R.drawable.ic_dot_p, shadowOf(screen.findViewById(R.id.iv_dot2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_dot_n, shadowOf(screen.findViewById(R.id.iv_dot3).getBackground()).getCreatedFromResId());
        tapKeys(root, "3");
        // Next stays disabled until four digits are in.
        assertFalse(next.isEnabled());
        tapKeys(root, "4");
        assertTrue(next.isEnabled());
        next.performClick();
        tapKeys(root, "1234");
        // The second round repeats the same four digits, so the code is saved.
        next.performClick();

        assertEquals(app.getString(R.string.password_change_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNotNull(startedService(AppLockService.class));
        AppPreferences prefs = new AppPreferences(app);
        // The PIN is saved as lock type 1, the same number the screen was opened with.
        assertEquals(1, prefs.getLockType());
        assertEquals("1234", prefs.getString(R.string.pref_key_password));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Setting tab names the saved lock type.
        assertEquals("Password", ((TextView) main.findViewById(R.id.setting_curr_lock_type)).getText().toString());
    }

    @Test
    public void aDifferentSecondPinStartsOver() {
        SetUnlockPasswordActivity screen = open(1);
        View root = screen.getWindow().getDecorView();
        Button next = screen.findViewById(R.id.btn_next);
        tapKeys(root, "1234");
        next.performClick();
        tapKeys(root, "5678");
        next.performClick();

        // A mismatch shows a toast, keeps the screen open, clears the entry and saves nothing. The
        // button reads Next, as it does for a first entry.
        assertEquals(app.getString(R.string.locker_invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", ((PasswordView) ((ViewGroup) screen.findViewById(R.id.lock_lockview)).getChildAt(0)).getPassword());
        assertTrue(new AppPreferences(app).isPasswordEmpty());
        assertEquals("Next", next.getText().toString());
    }

    @Test
    public void patternDrawnTwiceIsSavedAndADifferentOneIsShownWrong() {
        SetUnlockPasswordActivity screen = open(2);
        PatternView pattern = screen.findViewById(R.id.patternView);
        Button next = screen.findViewById(R.id.btn_next);
        drawPattern(pattern, 0, 1, 2, 5);
        next.performClick();
        drawPattern(pattern, 0, 3, 6);
        next.performClick();
        // The mismatched pattern stays on screen until 600 ms pass, then it is cleared.
        assertEquals("036", pattern.getPatternString());
        idle(600);
        assertEquals("", pattern.getPatternString());
        assertTrue(new AppPreferences(app).isPasswordEmpty());

        // Cell 1 is passed twice but counts once, so this drawing reads as 0125 and matches the
        // second one.
        drawPattern(pattern, 0, 1, 2, 5, 1);
        next.performClick();
        drawPattern(pattern, 0, 1, 2, 5);
        next.performClick();
        assertTrue(screen.isFinishing());
        AppPreferences prefs = new AppPreferences(app);
        assertEquals(2, prefs.getLockType());
        // The pattern is stored as its string of cell numbers.
        assertEquals("0125", prefs.getString(R.string.pref_key_pattern));
    }

    @Test
    public void withoutACodeTheAppLockSwitchAsksForOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_switch_app_lock).performClick();
        // With no code set, the switch opens a dialog that asks for one first.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(withText(dialog, "Please set an unlock password first.") != null);
        dialog.findViewById(R.id.btn_ok).performClick();

        // OK leads to a second dialog for choosing the lock type. Choosing Password opens setup
        // with type 1, and the watcher stays stopped.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Password").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SetUnlockPasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("password_type", 0));
        assertFalse(AppLockService.isRunning(app));
    }
}
