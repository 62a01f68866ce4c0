/*
 * Gets the group list JSON, parses it into a FilterGroupsInfo and merges every item into the app's
 * stores. load runs on a background task and answers through the Listener on that thread. It saves
 * the raw JSON as CameraMode's cache only after a successful parse. parse is static and also used
 * by CameraMode for the cached copy. Besides building the groups, it updates stored items in
 * place, matches each item's status to the packages unpacked on the device and remembers the
 * list's urlPrefix.
 */
package com.cyvolin.selfieplus.manager;

import com.cyvolin.selfieplus.loader.FilterFiles;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.effect.FilterRepository;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterGroupsInfo;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the filter group list. Its address is the account setting "filter_info_url"; with no
 * address the list shipped in the assets (filter_groups.json) is the list. Shape:
 * {urlPrefix, groups:[{groupId, defaultFilterId, filters:[{id, type, status, name, displayName,
 * iconUrl, thumbnailUrl, selectedIconUrl, params}]}]}.
 */
public class FilterInfoLoader {

    private static final String TAG = "FilterInfoLoader";

    public static final String KEY_INFO_URL = "filter_info_url";
    public static final String DEFAULT_ASSET = "filter_groups.json";

    /**
     * Written by every successful parse, including parses of the cached or shipped list; volatile
     * so other threads see the newest value.
     */
    private static volatile String lastUrlPrefix;

    /**
     * ERROR_NETWORK covers any failure to get the text, including the asset read; ERROR_FORMAT
     * covers only a JSONException from parse.
     */
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_FORMAT = -3;

    public interface Listener {
        void onError(int errCode);

        void onLoaded(FilterGroupsInfo filterInfo);
    }

    /**
     * Called on a background thread with the list (also kept as the last loaded one) or an
     * error code.
     */
    public void load(final Listener listener) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                String address = GlobalEnv.getInstance().getSettings().getString(KEY_INFO_URL);
                String json;
                try {
                    if (address == null || address.length() == 0) {
                        // With no address the shipped asset is read, and it goes through the same
                        // parsing and caching as a download.
                        json = readDefault();
                    } else {
                        json = new String(FilterFiles.httpGet(address), "UTF-8");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "group list from " + address + " failed", e);
                    listener.onError(ERROR_NETWORK);
                    return;
                }
                FilterGroupsInfo info;
                try {
                    // parse writes the stores as it goes, so groups before a JSON error are
                    // already merged when ERROR_FORMAT is reported.
                    info = parse(json);
                } catch (JSONException e) {
                    Logger.e(TAG, "bad group list", e);
                    listener.onError(ERROR_FORMAT);
                    return;
                }
                // Saved only after parsing succeeded, so the cache never holds text that failed to
                // parse here; the listener is called after the save.
                GlobalEnv.getInstance().getSettings().setString(CameraMode.KEY_INFO_CACHE, json);
                listener.onLoaded(info);
            }
        }, "load filter info");
    }

    public static String readDefault() throws java.io.IOException {
        InputStream in = GlobalEnv.getInstance().getContext().getAssets().open(DEFAULT_ASSET);
        return IoUtils.readString(in, true);
    }

    /**
     * Parses a list and puts its items into the stores (group 10 into the style store, and with
     * the bundled style presets into the effect store). An item counts as downloaded (3) only
     * when its package is unpacked here; one marked 3 without a package is not downloaded (0).
     */
    public static FilterGroupsInfo parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        List<EffectItem> groups = new ArrayList<>();
        JSONArray groupArray = root.optJSONArray("groups");
        // A missing groups array yields an empty list, not an error; a group without groupId
        // throws JSONException.
        for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
            JSONObject g = groupArray.getJSONObject(i);
            EffectItem group = new EffectItem(g.getLong("groupId"));
            group.name = g.optString("name", null);
            List<FilterItem> items = new ArrayList<>();
            JSONArray filters = g.optJSONArray("filters");
            // Group 10 items go to the style store, which is the store
            // FaceModelManager.onFilterTypesUpdated checks; all other groups go to the filter
            // store.
            FilterRepository store = group.groupId == FaceModelManager.STYLE_GROUP_ID
                    ? GlobalEnv.getInstance().getStyleFilterStorage() : GlobalEnv.getInstance().getFilterStorage();
            for (int j = 0; filters != null && j < filters.length(); j++) {
                FilterItem item = parseItem(filters.getJSONObject(j));
                FilterItem stored = store.getItem(item.getId());
                if (stored != null) {
                    // The stored item stays the one object everybody holds; a download in
                    // progress keeps its state.
                    int status = stored.getStatus() == FilterItem.STATUS_DOWNLOADING
                            ? FilterItem.STATUS_DOWNLOADING : item.getStatus();
                    // copy overwrites the stored item's fields with the parsed values. That
                    // includes the local path, which parseItem sets only when the package is
                    // unpacked. The status is set back just after.
                    copy(item, stored);
                    stored.setStatus(status);
                    item = stored;
                }
                items.add(item);
                // Every item is saved on each parse, new or merged, so reparsing refreshes stored
                // names and addresses.
                store.save(item);
                if (group.groupId == FaceModelManager.STYLE_GROUP_ID) {
                    // The style panel hands its choice to the camera as an effect.
                    GlobalEnv.getInstance().getEffectRepository().save(item);
                }
            }
            if (group.groupId == FaceModelManager.STYLE_GROUP_ID) {
                // Runs only when the list contains group 10; a list without it leaves the presets
                // untouched.
                saveBundledEffects(STYLE_PRESETS);
            }
            group.setItems(items);
            // A group without defaultFilterId keeps whatever default EffectItem starts with.
            if (g.has("defaultFilterId")) {
                group.setDefaultFilterId(g.getLong("defaultFilterId"));
            }
            groups.add(group);
        }
        // Set after all groups are read, so a JSON error above leaves the previous prefix in
        // place.
        lastUrlPrefix = root.optString("urlPrefix", null);
        return new FilterGroupsInfo(lastUrlPrefix, groups);
    }

    /**
     * The package prefix of the list read last.
     */
    public static String getLastUrlPrefix() {
        return lastUrlPrefix;
    }

    /**
     * The style presets (DefaultSimplePattern) with a package shipped in the assets as
     * &lt;id&gt;.zip; the original look (5000000) has none.
     */
    static final long[] STYLE_PRESETS = {500001L, 500002L};

    /**
     * Unpacks each bundled package once and keeps it in the effect store.
     */
    private static void saveBundledEffects(long[] ids) {
        for (long id : ids) {
            // A package already unpacked is not unpacked again. A failed unpack skips only that
            // id, and the remaining ids go on.
            if (!FilterFiles.isUnpacked(id)) {
                try {
                    InputStream in = GlobalEnv.getInstance().getContext().getAssets().open(id + ".zip");
                    FilterFiles.unzip(in, FilterFiles.packageDir(id));
                } catch (Exception e) {
                    Logger.e(TAG, "bundled effect " + id + " failed", e);
                    continue;
                }
            }
            // A new item is built each time, so the effect-store entry is always downloaded, with
            // the package directory as its path.
            FilterItem item = new FilterItem(id, 0);
            item.setStatus(FilterItem.STATUS_DOWNLOADED);
            item.setLocalPath(FilterFiles.packageDir(id).getAbsolutePath());
            GlobalEnv.getInstance().getEffectRepository().save(item);
        }
    }

    /**
     * Id and status are not copied; the ids already match and parse sets the status itself.
     */
    private static void copy(FilterItem from, FilterItem to) {
        to.setType(from.getType());
        to.setName(from.name);
        to.setDisplayName(from.displayName);
        to.setIconUrl(from.iconUrl);
        to.thumbnailUrl = from.thumbnailUrl;
        to.selectedIconUrl = from.selectedIconUrl;
        to.setParams(from.params);
        to.setFeatureId(from.featureId);
        to.setZipName(from.zipName);
        to.isFaceAdjust = from.isFaceAdjust;
        to.setLocalPath(from.getLocalPath());
    }

    private static FilterItem parseItem(JSONObject f) throws JSONException {
        FilterItem item = new FilterItem();
        item.setId(f.getLong("id"));
        item.setType(f.optInt("type", 0));
        item.setName(f.optString("name", null));
        item.setDisplayName(f.optString("displayName", null));
        item.setIconUrl(f.optString("iconUrl", null));
        item.thumbnailUrl = f.optString("thumbnailUrl", null);
        // Each address falls back to the other. Example: only thumbnailUrl "t" gives "t" for both,
        // only selectedIconUrl "s" gives "s" for both, and neither gives null for both.
        item.selectedIconUrl = f.optString("selectedIconUrl", item.thumbnailUrl);
        if (item.thumbnailUrl == null) {
            item.thumbnailUrl = item.selectedIconUrl;
        }
        // params is kept as its JSON text, whatever kind of JSON value it is.
        item.setParams(f.has("params") ? f.get("params").toString() : null);
        if (f.has("featureId")) {
            item.setFeatureId(f.getLong("featureId"));
        }
        if (f.has("zipName")) {
            item.setZipName(f.getString("zipName"));
        }
        item.isFaceAdjust = f.optBoolean("faceAdjust", false);
        // Example: listed status 3 with no package gives 0, listed 1 with no package stays 1, and
        // any listed status with the package unpacked gives 3.
        if (FilterFiles.isUnpacked(item.getId())) {
            item.setStatus(FilterItem.STATUS_DOWNLOADED);
            item.setLocalPath(FilterFiles.packageDir(item.getId()).getAbsolutePath());
        } else {
            int status = f.optInt("status", FilterItem.STATUS_NONE);
            item.setStatus(status == FilterItem.STATUS_DOWNLOADED ? FilterItem.STATUS_NONE : status);
        }
        return item;
    }
}
