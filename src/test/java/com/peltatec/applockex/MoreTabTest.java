/*
 * Checks the More tab's list of promoted apps. The app fetches this list from the address in the
 * promotion.server system property and keeps it in its preference store. When it has no list, it
 * shows a seeded list of seven bundled entries. serve runs a local HTTP server at that address,
 * and morePage builds the main screen, runs queued tasks and returns the list view. Tests cover no
 * server, a served list, a failed fetch, a list that tells the app to ignore itself, tapping rows,
 * a screen destroyed before its loads finish, and the fall-through between ad sources.
 */
package com.peltatec.applockex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norriro.res.ResourceIds;
import com.peltatec.applockex.locker.ui.MainActivity;
import com.sisfun.util.prefs.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The More tab's promoted apps, from the promotion server on this machine, and the ad chain. */
public class MoreTabTest extends AppTestCase {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        // Sets the property back to the fixed local address, so a later test does not fetch from
        // this stopped server.
        System.setProperty("promotion.server", "http://127.0.0.1:18888");
    }

    // serves the promotion list, ADDRESS standing for the server's, and an icon from a server on this machine; no list: 404
    private void serve(String list) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back to build the
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/wallpaper_bg.png"));
        if (list != null) server.createContext("/", exchange -> {
            // Any path ending in .png gets the icon bytes, and any other path gets the list with
            // ADDRESS filled in, so icon links in the list point back to this server.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? icon : list.replace("ADDRESS", address).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The app reads this property to know where to fetch from.
        System.setProperty("promotion.server", address);
    }

    private ListView morePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        assertEquals(View.GONE, main.findViewById(ResourceIds.IdRes.ll_header_bar).getVisibility());
        return main.findViewById(ResourceIds.IdRes.lv_promotion);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter for that position, the same way the list would.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void firstStartWithoutServerShowsTheSeededAppsWithBundledIcons() {
        ListView list = morePage();
        // With no list reachable, the seven seeded apps show, with icons from bundled drawables.
        assertEquals(7, list.getCount());
        View first = row(list, 0);
        assertEquals("Slide To Unlock - Iphone Lock", ((TextView) first.findViewById(ResourceIds.IdRes.tv_title)).getText().toString());
        assertEquals(R.drawable.recommend_app_slide_to_unlock_iphone_lock,
                shadowOf(((ImageView) first.findViewById(ResourceIds.IdRes.iv_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aServedListIsShownWithoutThisAppAndKept() throws Exception {
        serve("{\"ignore\":\"\",\"promotion\":["
                + "{\"title\":\"Security\",\"package_name\":\"" + "com.peltatec.applockex" + "\"},"
                + "{\"title\":\"Game\",\"package_name\":\"com.example.game\",\"icon_res_name\":\"not_bundled\","
                + "\"icon\":\"" + "ADDRESS/common/img/game.png\"}]}");
        ListView list = morePage();
        // The entry with this app's own package is left out, so only Game shows.
        assertEquals(1, list.getCount());
        ImageView icon = row(list, 0).findViewById(ResourceIds.IdRes.iv_icon);
        // The icon name is not a bundled drawable, so the icon is downloaded. The loop polls up to
        // 50 times, 100 ms apart (about 5 s), and runs main-thread tasks each time.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertNotNull(icon.getDrawable());

        server.stop(0);
        server = null;
        // With the server gone, the list comes from what was stored, which is still the one Game
        // row.
        list = morePage();
        assertEquals(1, list.getCount());
        assertEquals("Game", ((TextView) row(list, 0).findViewById(ResourceIds.IdRes.tv_title)).getText().toString());
    }

    @Test
    public void aFailedDownloadKeepsTheListItHas() throws Exception {
        // With no list context the fetch fails, so the seeded seven stay.
        serve(null);
        assertEquals(7, morePage().getCount());
    }

    @Test
    public void aListThatIgnoresThisAppShowsNothingAndIsDropped() throws Exception {
        serve("{\"ignore\":\"com.peltatec.applockex\",\"promotion\":[{\"title\":\"Game\",\"package_name\":\"com.example.game\"}]}");
        // When ignore names this app, nothing shows and the stored list is removed.
        assertEquals(0, morePage().getCount());
        assertNull(PreferenceStore.getInstance(app).getString("promotion_list", null));
    }

    @Test
    public void tappingAnAppStartsItOrOpensItsMarketPage() {
        // Starting an activity that nothing resolves now throws, so each tap must reach an
        // installed handler.
        shadowOf(app).checkActivities(true);
        install("com.stefreegame.braingames", "com.stefreegame.braingames.MainActivity", new IntentFilter("none"));
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.example.market", "com.example.market.Store", market);
        ListView list = morePage();

        // Row 1's package is installed, so its main activity is launched. Row 0's package is not,
        // so its market details page opens.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("com.stefreegame.braingames.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(Uri.parse("market://details?id=com.keypad.keypadrainylock"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void leavingTheMainScreenBeforeItsListsArriveIsNoCrash() {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the two loads finish only after the screen
        // is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(2, loads.size());
        // Running the loads and delivering their results after the destroy must throw nothing.
        loads.forEach(Runnable::run);
        idle(0);
    }

    @Test
    public void theAdChainFallsBackFromInMobiToStartApp() {
        morePage();
        idle(0);
        // The first ad source logs its failure under LogUtil, and the next source then logs that
        // it has no ad.
        assertTrue(ShadowLog.getLogsForTag("LogUtil").stream().anyMatch(log -> log.msg.equals("load faild")));
        assertEquals("no ad", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
    }
}
