/*
 * Builds the built-in beauty and makeup rows and chooses their bundled icons. Ids and display
 * names sit in parallel arrays that are read by the same index. Each call builds new FilterItem
 * objects, so a lookup rebuilds the whole list. isSwitchControlled decides whether a row is a
 * makeup group, and getIconRes uses that to choose the icon.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

import android.content.Context;

import com.cyvolin.selfieplus.R;
import com.lemon.faceu.common.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in rows of the beauty panel and their bundled icons: the face shape features that
 * join the beauty group (local filters) and the four makeup groups 201 (lipstick), 203 (blush),
 * 202 (eyebrows) and 204 (eye makeup). Their icons are drawn from resources.
 */
public class FilterIconHelper {

    /**
     * Index i here belongs with index i of LOCAL_NAMES, so both arrays must keep the same length
     * and order.
     */
    private static final long[] LOCAL_FEATURES = {90003L, 90004L, 90005L, 90009L};
    private static final int[] LOCAL_NAMES = {R.string.str_face_small, R.string.str_face_big_eye,
            R.string.str_face_thin_nose, R.string.str_face_mouth};
    /**
     * Paired by index with MAKEUP_NAMES. The order of this array is the order of the rows.
     */
    private static final long[] MAKEUP_GROUPS = {201L, 203L, 202L, 204L};
    private static final int[] MAKEUP_NAMES = {R.string.str_makeup_lipstick, R.string.str_makeup_blush,
            R.string.str_makeup_eyebrow, R.string.str_makeup_eye};

    /**
     * The face shape features as beauty rows: built in, face-adjust, keyed by their feature id.
     */
    public static List<FilterItem> getLocalFilters(Context context) {
        List<FilterItem> filters = new ArrayList<>();
        for (int i = 0; i < LOCAL_FEATURES.length; i++) {
            FilterItem item = new FilterItem(LOCAL_FEATURES[i], 3);
            // The feature id is set to the row id, so a lookup by either one finds the same
            // feature.
            item.setFeatureId(LOCAL_FEATURES[i]);
            item.setDisplayName(context.getString(LOCAL_NAMES[i]));
            item.isDefault = true;
            item.builtIn = true;
            item.isFaceAdjust = true;
            // Marked as already downloaded, so built-in rows never show a download state.
            item.setStatus(FilterItem.STATUS_DOWNLOADED);
            filters.add(item);
        }
        return filters;
    }

    /**
     * The four makeup group rows, in the order 201, 203, 202, 204.
     */
    public static List<FilterItem> getMakeupGroups(Context context) {
        List<FilterItem> groups = new ArrayList<>();
        for (int i = 0; i < MAKEUP_GROUPS.length; i++) {
            FilterItem item = new FilterItem(MAKEUP_GROUPS[i], 3);
            item.setDisplayName(context.getString(MAKEUP_NAMES[i]));
            item.isDefault = true;
            item.builtIn = true;
            groups.add(item);
        }
        return groups;
    }

    /**
     * A built-in row with this id, or null.
     */
    public static FilterItem findLocalFilter(Context context, long id) {
        // Looks only among the face-shape rows, so a makeup group id returns null. Every call
        // rebuilds the list, which is why a Context is needed.
        for (FilterItem item : getLocalFilters(context)) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The makeup group rows, which the original style greys out.
     */
    public static boolean isSwitchControlled(Long id) {
        // The null check must come first: comparing against a null Long would unbox it and throw.
        if (id == null) {
            return false;
        }
        for (long group : MAKEUP_GROUPS) {
            if (group == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bundled icon of a row; fullScreen gives the light one drawn over the camera image.
     */
    public static int getIconRes(long id, boolean fullScreen) {
        // Checks run in order: the single special id, then makeup groups, then everything else.
        // For example, 203 with fullScreen true gives ic_makeup_group_w.
        if (id == 90001L) {
            return fullScreen ? R.drawable.ic_beauty_thin_face_w : R.drawable.ic_beauty_thin_face;
        }
        if (isSwitchControlled(id)) {
            return fullScreen ? R.drawable.ic_makeup_group_w : R.drawable.ic_makeup_group;
        }
        return fullScreen ? R.drawable.ic_beauty_feature_w : R.drawable.ic_beauty_feature;
    }

    public static int getIcon(Long id, boolean selected) {
        // A null id becomes 0, which matches neither check and so gets the generic feature icon.
        // The flag is passed on unchanged.
        return getIconRes(id != null ? id : 0L, selected);
    }
}
