/*
 * Gives panels the built-in face-shape beauty rows, by passing the call to FilterIconHelper.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

import android.app.Activity;

import com.lemon.faceu.common.model.FilterItem;

import java.util.List;

/**
 * The built-in beauty rows a panel adds to its beauty group.
 */
public class LocalFilterProvider {

    public static List<FilterItem> loadLocalFilters(Activity activity) {
        // Returns a freshly built list on each call.
        return FilterIconHelper.getLocalFilters(activity);
    }
}
