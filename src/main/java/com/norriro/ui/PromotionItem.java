/*
 * Holds one promotion entry, filled from a JSON object by parse.
 */
package com.norriro.ui;

import org.json.JSONObject;

public class PromotionItem {
    public String icon;
    public String title;
    public String description;
    public String packageName;
    public String className;
    public String iconResName;

    /**
     * Each field takes the value of its snake_case key, and optString gives an empty string for a
     * missing key. A null object leaves every field unchanged.
     */
    public void parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            icon = jsonObj.optString("icon");
            title = jsonObj.optString("title");
            description = jsonObj.optString("description");
            packageName = jsonObj.optString("package_name");
            className = jsonObj.optString("class_name");
            iconResName = jsonObj.optString("icon_res_name");
        }
    }
}
