/*
 * Builds the promotion list off the main thread. On the first run it seeds the preference store
 * with a built-in list. It then downloads the current list from the promotion server, storing it
 * only if it parses as JSON, and otherwise uses the stored copy. If the list's ignore text
 * contains this app's package name, the stored list is overwritten and no items are returned.
 * Otherwise every entry except the one for this app becomes a PromotionItem. The Object params
 * must form a Context array.
 */
package com.norriro.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.sisfun.util.http.HttpRequestException;
import com.sisfun.util.http.HttpRequester;
import com.sisfun.util.http.RequestResult;
import com.sisfun.util.prefs.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionLoadTask extends AsyncTask {
    /**
     * Set from the first parameter at the start of loadPromotions.
     */
    private Context appContext;

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs params to be a Context[] at runtime; an array of any other type throws
        // ClassCastException.
        return loadPromotions((Context[]) params);
    }

    protected ArrayList<PromotionItem> loadPromotions(Context... context) {
        appContext = context[0];
        ArrayList<PromotionItem> promotions = new ArrayList<PromotionItem>();
        PreferenceStore prefs = PreferenceStore.getInstance(appContext);

        // first_load defaults to true, so the built-in list is written only until the flag is
        // cleared on the next line; this gives later runs a list to use even if every download
        // fails.
        if (prefs.getBoolean("first_load", true)) {
            // The seed has the same shape as the downloaded list: version, ignore and a promotion
            // array whose entries carry the keys PromotionItem.parse reads.
            prefs.putString("promotion_list", "{\"version\":1,\"ignore\":\"\",\"promotion\":[{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_slide_to_unlock_iphone_lock.png\",\"title\":\"Slide To Unlock - Iphone Lock\",\"description\":\"Live starry wallpaper lock designed in iPhone style.\",\"package_name\":\"com.keypad.keypadrainylock\",\"class_name\":\"com.keypad.keypadrainylock.MainActivity\",\"icon_res_name\":\"recommend_app_slide_to_unlock_iphone_lock\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_brain_game.png\",\"title\":\"Brain Big Bang\",\"description\":\"recommend_app_brain_game\",\"package_name\":\"com.stefreegame.braingames\",\"class_name\":\"com.stefreegame.braingames.MainActivity\",\"icon_res_name\":\"recommend_app_brain_game\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_starry_live_lock.png\",\"title\":\"iPhone Lock-Starry Live Lock\",\"description\":\"Live starry wallpaper lock designed in iPhone style.\",\"package_name\":\"com.freekeypad.slidetounlockstarrylock\",\"class_name\":\"com.freekeypad.slidetounlockstarrylock.MainActivity\",\"icon_res_name\":\"recommend_app_starry_live_lock\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_finger_print.png\",\"title\":\"Fingerprint Lock Screen\",\"description\":\"Fingerprint lock screen, now download and play a joke on your friends.\",\"package_name\":\"com.run.fingerprintlockscreen\",\"class_name\":\"com.run.fingerprintlockscreen.GuideActivity\",\"icon_res_name\":\"recommend_app_finger_print\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_ios8_launcher.png\",\"title\":\"iOS8 Launcher\",\"description\":\"This is a Fast, lightweight,elegant and highly simulated iOS8 Launcher\",\"package_name\":\"com.freecup.launcher\",\"class_name\":\"\",\"icon_res_name\":\"recommend_app_ios8_launcher\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_emoji.png\",\"title\":\"Emoji Keyboard - Emoticons\",\"description\":\"Beautiful emoji keyboard with multiple colorful themes and 800+ emoji emoticons.\",\"package_name\":\"com.run.inputmethod.latin\",\"class_name\":\"\",\"icon_res_name\":\"recommend_app_emoji\"},{\"icon\":\"http://203.0.113.10:18888/common/img/recommend_app_iphone_lock.png\",\"title\":\"Slide to unlock - iPhone Lock\",\"description\":\"Best iPhone lock screen app with multiple HD iOS8 wallpaper.\",\"package_name\":\"com.crown.mphonelockscreen\",\"class_name\":\"\",\"icon_res_name\":\"recommend_app_iphone_lock\"}]}");
            prefs.putBoolean("first_load", false);
        }

        HttpRequester jsonLoader = new HttpRequester();
        String jsonString = null;

        try {
            // The promotion.server system property can override the server base, and the list's
            // path is appended to it.
            RequestResult response = jsonLoader.get(System.getProperty("promotion.server", "http://203.0.113.10:18888") + "/common/all_promotion_list.txt");

            if (response != null) {
                new JSONObject(response.getContent()); // only a list that parses replaces the cached one
                // If parsing throws, this line is skipped and jsonString stays null; a null
                // response also leaves it null.
                jsonString = response.getContent();
                prefs.putString("promotion_list", jsonString);
            }
        } catch (HttpRequestException | JSONException e) {
            e.printStackTrace();
        }

        // fall back to the cached list when the download failed or did not parse
        if (jsonString == null) {
            jsonString = prefs.getString("promotion_list", null);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            // The ignore text is matched as a substring. With ignore "com.a.app,com.b.app" and
            // package com.b.app, indexOf finds a match and nothing is listed.
            String ignores = jsonObj.optString("ignore");

            if (ignores != null && ignores.indexOf(appContext.getPackageName()) != -1) {
                prefs.putString("promotion_list", null);
            } else {
                // A missing promotion array throws here, and the catch below returns an empty
                // list.
                JSONArray array = jsonObj.getJSONArray("promotion");

                int length = array.length();

                for (int i = 0; i < length; ++i) {
                    JSONObject promoObj = array.getJSONObject(i);

                    // Skips any entry that promotes this app itself.
                    if (!context[0].getPackageName().equals(promoObj.optString("package_name"))) {
                        PromotionItem item = new PromotionItem();
                        item.parse(promoObj);
                        promotions.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null: empty when the list is ignored or could not be parsed.
        return promotions;
    }
}
