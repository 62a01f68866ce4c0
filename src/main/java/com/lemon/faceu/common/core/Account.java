/*
 * Wraps one user's data. The id, token and resource url are read from and written to the private
 * "account" SharedPreferences file, and the settings live in a KeyValueStore over
 * "account_settings". The user, log, story and image-message storages are created together with
 * the account. GlobalEnv creates the account and hands out the storages through it.
 */
package com.lemon.faceu.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.storage.ImageMsgStorage;
import com.lemon.faceu.common.storage.KeyValueStore;
import com.lemon.faceu.common.storage.LogStorage;
import com.lemon.faceu.common.storage.StoryStorage;

/**
 * The loaded user: id, token and resource url (kept in SharedPreferences), the account settings
 * store and the user's storages.
 */
public class Account {
    static final String PREFS_ACCOUNT = "account";
    static final String PREFS_SETTINGS = "account_settings";

    private final SharedPreferences prefs;
    private final KeyValueStore config;
    private final UserStorage userStorage;
    private final LogStorage logStorage;
    private final StoryStorage storyStorage;
    private final ImageMsgStorage imageMsgStorage;

    Account(Context context) {
        prefs = context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
        config = new KeyValueStore(context, PREFS_SETTINGS);
        // UserStorage receives this account while the constructor is still running: prefs and
        // config are set by then, but the later storages are still null.
        userStorage = new UserStorage(this);
        logStorage = new LogStorage();
        storyStorage = new StoryStorage();
        imageMsgStorage = new ImageMsgStorage();
    }

    public String getUid() {
        // No stored id gives the empty string.
        return prefs.getString("uid", "");
    }

    /** The session token, or null when not logged in. */
    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getResourceUrl() {
        return prefs.getString("resource_url", "");
    }

    public void setResourceUrl(String url) {
        // apply writes to disk in the background, while the new url is readable at once.
        prefs.edit().putString("resource_url", url).apply();
    }

    /** The account settings, by int or String key. */
    public KeyValueStore getConfig() {
        return config;
    }

    /**
     * All three settings getters return the same store object.
     */
    public KeyValueStore getSettingStore() {
        return config;
    }

    public KeyValueStore getSettingStorage() {
        return config;
    }

    public UserStorage getUserStorage() {
        return userStorage;
    }

    public LogStorage getLogStorage() {
        return logStorage;
    }

    public StoryStorage getStoryStorage() {
        return storyStorage;
    }

    public ImageMsgStorage getImageMsgStorage() {
        return imageMsgStorage;
    }
}
