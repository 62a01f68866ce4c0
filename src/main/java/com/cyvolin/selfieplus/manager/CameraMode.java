/*
 * Keeps the filter choices as strings in the account key-value settings and hands out the group
 * list. getCachedFilterInfo falls back from the saved JSON to the shipped asset, and tries the
 * asset again when the saved copy fails to parse. Selected ids are a comma list in choice order;
 * extra ids are a semicolon list read by position. split drops blank and non-numeric parts, so a
 * damaged entry just disappears from the list.
 */
package com.cyvolin.selfieplus.manager;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterGroupsInfo;
import com.lemon.faceu.common.storage.KeyValueStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter repository the EffectManager reads: the group list (the last one loaded, else the
 * shipped one) and the kept choices, all in the account settings. Selected ids are the chosen
 * filter of each group; extra ids are the chosen makeup and thin-face items in the order 201,
 * 203, 202, 204, 90001 (the "user_makeups_select_id" setting, ";"-joined, -1 for none).
 */
public class CameraMode {

    private static final String TAG = "FilterRepository";

    static final String KEY_INFO_CACHE = "filter_info_cache";
    static final String KEY_SELECTED = "filter_selected_ids";
    static final String KEY_DEFAULTS = "filter_default_ids";
    static final String KEY_EXTRA = "user_makeups_select_id";

    /**
     * Read only when loadFilterInfo starts; it may be null, in which case the outcome reaches no
     * one.
     */
    private FilterInfoLoader.Listener listener;

    /**
     * The last loaded list, or the shipped one; null only when neither can be read.
     */
    public FilterGroupsInfo getCachedFilterInfo() {
        String json = settings().getString(KEY_INFO_CACHE);
        try {
            if (json == null) {
                json = FilterInfoLoader.readDefault();
            }
            // parse also writes the items into the filter, style and effect stores, so reading the
            // cached list has that effect too.
            return FilterInfoLoader.parse(json);
        } catch (Exception e) {
            Logger.e(TAG, "cached group list unreadable", e);
            try {
                return FilterInfoLoader.parse(FilterInfoLoader.readDefault());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    public void setListener(FilterInfoLoader.Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads the list from its address; the listener hears the outcome.
     */
    public void loadFilterInfo() {
        // Captured now, so the listener set when the load starts hears the result even if it is
        // replaced later. The callbacks arrive on the loader's background thread.
        final FilterInfoLoader.Listener target = listener;
        new FilterInfoLoader().load(new FilterInfoLoader.Listener() {
            @Override
            public void onError(int errCode) {
                if (target != null) {
                    target.onError(errCode);
                }
            }

            @Override
            public void onLoaded(FilterGroupsInfo filterInfo) {
                if (target != null) {
                    target.onLoaded(filterInfo);
                }
            }
        });
    }

    public void saveDefaultFilterIds(List<Long> ids) {
        settings().setString(KEY_DEFAULTS, join(ids, ","));
    }

    /**
     * Keeps the given ids as chosen; an id already kept moves to the end (it wins for its group).
     */
    public void saveSelectedFilterIds(List<Long> ids) {
        // Example: kept 1,2,3 plus ids [2,4] gives 1,3,2,4; null ids are skipped.
        List<Long> kept = getSelectedFilterIds();
        for (Long id : ids) {
            if (id != null) {
                kept.remove(id);
                kept.add(id);
            }
        }
        settings().setString(KEY_SELECTED, join(kept, ","));
    }

    public void removeFilterIds(List<Long> ids) {
        List<Long> kept = getSelectedFilterIds();
        // removeAll compares with Long.equals, so ids match by value.
        kept.removeAll(ids);
        settings().setString(KEY_SELECTED, join(kept, ","));
    }

    public List<Long> getSelectedFilterIds() {
        return split(settings().getString(KEY_SELECTED), ",");
    }

    public List<Long> getExtraFilterIds() {
        return split(settings().getString(KEY_EXTRA), ";");
    }

    /**
     * Five entries, 201, 203, 202, 204, 90001; a null entry keeps the kept one.
     */
    public void saveExtraFilterIds(List<Long> ids) {
        List<Long> kept = getExtraFilterIds();
        StringBuilder builder = new StringBuilder();
        // Positions past the kept list become -1. Example: kept "7;8;" and ids [null, 9, null]
        // give "7;9;-1;". The trailing ';' yields an empty part, which split skips.
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            if (id == null) {
                id = i < kept.size() ? kept.get(i) : -1L;
            }
            builder.append(id).append(";");
        }
        settings().setString(KEY_EXTRA, builder.toString());
    }

    private static String join(List<Long> ids, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            // Null ids are dropped and no separator goes before the first id, so an empty list is
            // stored as an empty string.
            if (id == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(id);
        }
        return builder.toString();
    }

    private static List<Long> split(String value, String separator) {
        List<Long> ids = new ArrayList<>();
        if (value == null) {
            return ids;
        }
        // String.split takes a regular expression; ',' and ';' match themselves.
        for (String part : value.split(separator)) {
            part = part.trim();
            if (part.length() == 0) {
                continue;
            }
            try {
                // A part that is not a number is skipped, and the remaining ids keep their order.
                ids.add(Long.parseLong(part));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    private static KeyValueStore settings() {
        return GlobalEnv.getInstance().getSettings();
    }
}
