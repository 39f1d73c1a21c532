/*
 * Drives the main screen and the screens it opens. Each one is checked by the activity it starts,
 * the preferences it writes, or the dialogs and toasts it shows. Robolectric records started
 * activities instead of running them, so nextActivity takes a recorded request. Tests build the
 * target activity themselves when they need it and send its results back with receiveResult.
 * Covered here: the tab bar, the one-time rating prompt, picking apps to lock and unlocking them
 * from the Lock tab, the Setting tab's switches and buttons, and the wallpaper grid with its
 * gallery, crop and preview steps.
 */
package com.peltatec.applockex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norriro.res.ResourceIds;
import com.peltatec.applockex.locker.applist.AppInfo;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.ui.LockWallpaperPreviewActivity;
import com.peltatec.applockex.locker.ui.LockWallpaperSelectActivity;
import com.peltatec.applockex.locker.ui.MainActivity;
import com.peltatec.applockex.locker.ui.SelectAppActivity;
import com.peltatec.applockex.locker.ui.SetUnlockPasswordActivity;
import com.peltatec.applockex.locker.ui.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen, its Lock and Setting tabs, the app picker and the lock wallpaper. */
public class ScreensTest extends AppTestCase {

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static View rateYes(Activity main) {
        return main.findViewById(ResourceIds.IdRes.rate_btn_yes);
    }

    private static void tapItem(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // The clicked view is built by the adapter for that position, and the position is passed
        // as the item id too.
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    @Test
    public void mainScreenHasThreeTabsAndAskedForARatingOnce() {
        MainActivity main = startMain();
        ViewGroup tabs = main.findViewById(R.id.tab_indicator);
        ViewPager pager = main.findViewById(R.id.tab_pager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Lock", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("More", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Tapping an indicator moves the pager, and moving the pager moves the selection on the
        // indicators.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());

        // The rating prompt shows only after 500 ms, and back closes it.
        assertFalse(rateYes(main).isShown());
        idle(500);
        assertTrue(rateYes(main).isShown());
        main.onBackPressed();
        assertFalse(rateYes(main).isShown());

        main = startMain();
        idle(500);
        // On a later start, Later hides the prompt.
        main.findViewById(ResourceIds.IdRes.rate_btn_later).performClick();
        assertFalse(rateYes(main).isShown());

        main = startMain();
        idle(500);
        // Rating opens the market page for this app, and after that a new start no longer shows
        // the prompt.
        rateYes(main).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextActivity().getData());
        main = startMain();
        idle(500);
        assertFalse(rateYes(main).isShown());
    }

    @Test
    public void appsPickedInThePickerShowOnTheLockTab() {
        savePin("1234");
        // com.example.gone is locked but not installed, while mail and chat are installed with
        // launcher entries.
        lockApps("com.example.gone");
        installLauncherApp("com.example.mail");
        installLauncherApp("com.example.chat");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AdapterView<?> grid = main.get().findViewById(R.id.gv_locked_app);
        // The Lock tab's grid starts with one cell, and tapping that cell opens the picker.
        assertEquals(1, grid.getCount());
        tapItem(grid, 0);
        Intent picker = nextActivity();
        assertEquals(SelectAppActivity.class.getName(), picker.getComponent().getClassName());

        SelectAppActivity select = Robolectric.buildActivity(SelectAppActivity.class, picker).setup().get();
        idle(0);
        AdapterView<?> list = select.findViewById(R.id.lvAppList);
        // Each index stays -1 unless the picker lists that package, and tapItem needs all three to
        // be found.
        int mail = -1, chat = -1, self = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String pkg = ((AppInfo) list.getItemAtPosition(i)).packageName;
            if (pkg.equals("com.example.mail")) mail = i;
            if (pkg.equals("com.example.chat")) chat = i;
            if (pkg.equals(app.getPackageName())) self = i;
        }
        tapItem(list, mail);
        tapItem(list, chat);
        tapItem(list, self);
        // Chat is tapped twice and ends unlocked, so the preferences hold two entries, mail among
        // them. Mail's row shows the lock image.
        tapItem(list, chat);
        assertEquals(2, AppPreferences.getPreferences(app).getAll().size());
        assertTrue(AppPreferences.getPreferences(app).contains("com.example.mail"));
        assertTrue(((ListAdapter) list.getAdapter()).getView(mail, null, list).findViewById(R.id.applist_item_image).getVisibility() == View.VISIBLE);
        select.onBackPressed();

        // Pausing and resuming the main screen reloads the grid, which now has two cells.
        main.pause().resume();
        idle(0);
        assertEquals(2, grid.getCount());
        tapItem(grid, 0);
        // The first cell asks in a dialog: cancel keeps mail locked, and OK unlocks it and removes
        // its cell.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, grid.getCount());
        tapItem(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(1, grid.getCount());
        assertFalse(AppPreferences.getPreferences(app).contains("com.example.mail"));
    }

    @Test
    public void settingTabKeepsSwitchesAndOpensItsScreens() {
        MainActivity main = startMain();
        // One click on each switch leaves vibration and screen-off relock off in the preferences.
        main.findViewById(R.id.setting_switch_vibration).performClick();
        main.findViewById(R.id.setting_switch_lock_when_screen_off).performClick();
        AppPreferences prefs = new AppPreferences(app);
        assertFalse(prefs.getBoolean(R.string.pref_key_vibrate, R.bool.pref_def_vibrate));
        assertFalse(prefs.getBoolean(R.string.pref_key_relock_after_screenoff, R.bool.pref_def_relock_after_screenoff));

        // Rating from this tab opens the market page and marks has_rate.
        main.findViewById(R.id.btn_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextActivity().getData());
        assertTrue(prefs.getBoolean(R.string.pref_key_has_rate, R.bool.pref_def_has_rate));

        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = nextActivity();
        // Share wraps a text intent in a chooser, and the text ends with this app's package name.
        assertEquals(app.getString(R.string.str_share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(app.getString(R.string.str_share_content) + app.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.setting_change_lock_type).performClick();
        // Choosing Pattern in the lock-type dialog opens setup with type 2.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pattern").performClick();
        Intent setup = nextActivity();
        assertEquals(SetUnlockPasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(2, setup.getIntExtra("password_type", 0));

        main.findViewById(R.id.setting_lock_wallpaper).performClick();
        assertEquals(LockWallpaperSelectActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aCroppedGalleryImageBecomesTheSecondWallpaper() throws Exception {
        // Storage must read as mounted, or the gallery pick is refused with a toast, as the end of
        // the test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LockWallpaperSelectActivity screen = Robolectric.buildActivity(LockWallpaperSelectActivity.class).setup().get();
        AdapterView<?> grid = screen.findViewById(R.id.gridview);
        ListAdapter cells = (ListAdapter) grid.getAdapter();
        // There are four cells, and cell 1 is selected at first. Tapping cell 3 moves the
        // selection flag there, and cell 0 is the gallery pick.
        assertEquals(4, cells.getCount());
        assertTrue(cells.getView(1, null, grid).findViewById(R.id.select_flag).getVisibility() == View.VISIBLE);
        cells.getView(3, null, grid).findViewById(R.id.list_selector).performClick();
        assertTrue(cells.getView(3, null, grid).findViewById(R.id.select_flag).getVisibility() == View.VISIBLE);
        assertTrue(cells.getView(1, null, grid).findViewById(R.id.select_flag).getVisibility() == View.GONE);

        cells.getView(0, null, grid).findViewById(R.id.wallpaper_bg).performClick();
        Intent gallery = nextActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result leads straight to a crop request, whose width is the screen width and
        // whose output is a file path.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = nextActivity();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, crop.getIntExtra("outputX", 0));
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Nothing really crops the image, so the test creates the output file. A crop result that
        // carries only a data extra then previews that file.
        assertTrue(cropped.createNewFile());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", 1));
        Intent preview = nextActivity();
        // The preview gets the cropped file's path under sel_pic.
        assertEquals(cropped.getPath(), preview.getStringExtra("sel_pic"));

        LockWallpaperPreviewActivity previewScreen = Robolectric.buildActivity(LockWallpaperPreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.wallpaper_preview_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());
        // Confirming returns OK, and passing that result back to the grid adds the picture as a
        // fifth cell.
        shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, new Intent());
        assertEquals(5, cells.getCount());
        ((TitleView) previewScreen.findViewById(R.id.titleview)).getLeftView().performClick();
        // The title's left view finishes the preview.
        assertTrue(previewScreen.isFinishing());

        // a second one, which the crop app returns as its own file: a new output file, and that file previewed
        idle(1000);
        cells.getView(0, null, grid).findViewById(R.id.wallpaper_bg).performClick();
        shadowOf(screen).receiveResult(nextActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        crop = nextActivity();
        // A second pick gets an output file different from the first one's.
        assertFalse(cropped.getPath().equals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        File ownCrop = new File(app.getCacheDir(), "crop.jpeg");
        assertTrue(ownCrop.createNewFile());
        // When the crop result carries its own file URI, that file is previewed in place of the
        // output path.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ownCrop)));
        assertEquals(ownCrop.getPath(), nextActivity().getStringExtra("sel_pic"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        screen = Robolectric.buildActivity(LockWallpaperSelectActivity.class).setup().get();
        grid = screen.findViewById(R.id.gridview);
        ((ListAdapter) grid.getAdapter()).getView(0, null, grid).findViewById(R.id.wallpaper_bg).performClick();
        // With storage removed, tapping the gallery cell only shows a toast and starts nothing.
        assertEquals("Please check the SD Card!", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }
}
