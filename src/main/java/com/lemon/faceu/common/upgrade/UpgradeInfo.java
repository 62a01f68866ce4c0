/*
 * Carries one offer between screens as JSON text: parse reads the six keys into the public fields,
 * and toArg writes them back under the same keys, with apkMd5 stored as "md5".
 */
package com.lemon.faceu.common.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new version on offer, as carried in the upgrade argument: a JSON object with "version",
 * "title", "content", "url", "md5" and "force".
 */
public class UpgradeInfo {

    /**
     * All text fields start as "", so a fresh object holds no nulls.
     */
    public String version = "";
    public String title = "";
    public String content = "";
    public String url = "";
    public String apkMd5 = "";
    public boolean force;

    /**
     * Fills the fields from arg. Returns false, keeping the fields empty, when arg is not such an
     * object.
     */
    public boolean parse(String arg) {
        try {
            JSONObject json = new JSONObject(arg);
            // optString and optBoolean fill in "" and false for missing keys, so {"version":"2.1"}
            // parses with an empty url and force false.
            version = json.optString("version");
            title = json.optString("title");
            content = json.optString("content");
            url = json.optString("url");
            apkMd5 = json.optString("md5");
            force = json.optBoolean("force", false);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String toArg() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("title", title);
            json.put("content", content);
            json.put("url", url);
            json.put("md5", apkMd5);
            json.put("force", force);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
