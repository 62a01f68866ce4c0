/*
 * Maps the active network from ConnectivityManager's NetworkInfo onto four app-level connection
 * codes.
 */
package com.lemon.faceu.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection.
 */
public class NetworkUtils {
    /**
     * These codes belong to the app and differ from ConnectivityManager's constants, so callers
     * must compare against these.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /** TYPE_NONE when there is no connection, else TYPE_WIFI, TYPE_MOBILE or TYPE_OTHER. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return TYPE_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none, because isConnected is
        // false for it.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            // Any other connected type, such as Ethernet, gives TYPE_OTHER.
            default:
                return TYPE_OTHER;
        }
    }
}
