/*
 * Builds the key/value maps sent with analytics reports. Every report gets app_version, device and
 * os, a decorate report also gets its type, and filter ids are turned into names through
 * GlobalEnv's filter repositories.
 */
package com.cyvolin.selfieplus.util;

import android.os.Build;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;

import java.util.HashMap;

/**
 * Parameters that analytics reports share.
 */
public class ReportParamsUtil {

    /** Adds the common parameters (app version, device, OS) to the map and returns it. */
    public static HashMap<String, String> appendCommonParams(HashMap<String, String> params) {
        GlobalEnv env = GlobalEnv.getInstance();
        // Before GlobalEnv is set up, the version is sent as an empty string instead of failing.
        params.put("app_version", env == null ? "" : env.getAppVersion());
        // Maker and model are joined with one space; os becomes "Android " followed by the release
        // string.
        params.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("os", "Android " + Build.VERSION.RELEASE);
        return params;
    }

    /** A new map of the common parameters and the decorate page's type. */
    public static HashMap<String, String> getDecorateParams(int type) {
        // The common keys are put first, so decorate_type is the only key this adds; a type of 3
        // is sent as "3".
        HashMap<String, String> params = appendCommonParams(new HashMap<String, String>());
        params.put("decorate_type", String.valueOf(type));
        return params;
    }

    /** The name of the filter with this id (filter store first, then style filters), or null. */
    public static String getFilterName(long filterId) {
        GlobalEnv env = GlobalEnv.getInstance();
        if (env == null) {
            return null;
        }
        // An id found in both stores takes its name from the filter store.
        FilterItem item = env.getFilterStorage().getItem(filterId);
        if (item == null) {
            item = env.getStyleFilterStorage().getItem(filterId);
        }
        return item == null ? null : item.getName();
    }
}
