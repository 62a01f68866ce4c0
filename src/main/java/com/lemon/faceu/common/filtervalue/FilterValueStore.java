/*
 * Process-wide singleton over the app settings that keeps levels per group and item key, plus a
 * per-item key shared by all groups and a flag set on the first save. get selects the current item
 * in the group chosen by setCurrentGroup, setLevel pushes a level to the attached GpuFilterInfo
 * for a live preview, and saveLevel writes it under both keys. read, getLevel and getItemLevel
 * look levels up without touching the current item.
 */
package com.lemon.faceu.common.filtervalue;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.storage.KeyValueStore;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

import java.util.HashMap;

/**
 * The one store of filter and beauty levels (0 to 100). A level is kept per group and per item
 * key; reading an item with get makes it the current item, which setLevel and saveLevel then
 * change. Saved levels live in the app settings, so they outlive the panels.
 */
public class FilterValueStore {

    private static final String PREFIX = "filter_level_";
    private static final String KEY_SAVED_ANY = "filter_level_saved_any";
    private static final String ITEM_PREFIX = "filter_level_item_";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built store to other
     * threads.
     */
    private static volatile FilterValueStore instance;

    private long currentGroup;
    private String currentKey;
    private int currentType;
    private int pendingLevel = -1;
    private GpuFilterInfo filterInfo;
    /**
     * Maps numeric item ids to filter types; an entry here wins over the type a caller passes when
     * the default is chosen.
     */
    private HashMap<Integer, Integer> filterTypes = new HashMap<>();

    public static FilterValueStore getInstance() {
        if (instance == null) {
            synchronized (FilterValueStore.class) {
                if (instance == null) {
                    instance = new FilterValueStore();
                }
            }
        }
        return instance;
    }

    public void setCurrentGroup(long groupId) {
        this.currentGroup = groupId;
    }

    public long getCurrentGroup() {
        return currentGroup;
    }

    /**
     * The stored level of an item of the current group, or its default; the item becomes the
     * current one.
     */
    public int get(String key, int type) {
        // Only the key is fixed now; the group is read again at save time, so calling
        // setCurrentGroup between get and saveLevel saves into the new group.
        currentKey = key;
        currentType = type;
        pendingLevel = -1;
        return settings().getInt(storeKey(currentGroup, key), getDefaultLevel(key, type));
    }

    /**
     * The stored level of an item of a group, or its default, leaving the current item as it is.
     */
    public int read(long groupId, String key, int type) {
        return settings().getInt(storeKey(groupId, key), getDefaultLevel(key, type));
    }

    /**
     * The level an item was last saved at, whatever its group, or defaultLevel, leaving the
     * current item as it is.
     */
    public int getLevel(String key, int defaultLevel) {
        return settings().getInt(ITEM_PREFIX + key, defaultLevel);
    }

    /**
     * Looks and filter packages (type 5 and up) start at 80, the beauty and makeup items at 50.
     */
    public int getDefaultLevel(String key, int type) {
        Integer known = null;
        try {
            // A non-numeric key throws here and falls back to the passed type; for key 1234 mapped
            // to type 2 the default is 50 even when the caller passes 5.
            known = filterTypes.get(Integer.parseInt(key));
        } catch (NumberFormatException ignored) {
        }
        int filterType = known != null ? known : type;
        return filterType >= 5 ? 80 : 50;
    }

    public boolean isCustomized(String key, int type) {
        // Only whether a level was saved in the current group counts; the type argument is not
        // used.
        return settings().contains(storeKey(currentGroup, key));
    }

    /**
     * True until any level has been saved.
     */
    public boolean isFirst() {
        return settings().getInt(KEY_SAVED_ANY, 0) == 0;
    }

    /**
     * The level of the current item while it is being changed; the filter info, if any, shows it
     * at once.
     */
    public void setLevel(int level) {
        pendingLevel = level;
        if (filterInfo != null) {
            filterInfo.setStrength(level);
        }
    }

    /**
     * Keeps the level of the current item. Without a current item nothing is kept.
     */
    public void saveLevel(int level) {
        setLevel(level);
        if (currentKey == null) {
            // setLevel has already run, so the preview changes even when there is no current item
            // to save.
            return;
        }
        settings().setInt(storeKey(currentGroup, currentKey), level);
        settings().setInt(KEY_SAVED_ANY, 1);
        // The item key is written as well, so getItemLevel and getLevel see this level from any
        // group.
        setItemLevel(currentKey, level);
    }

    /**
     * The level an item was last saved at, whatever its group, or its default: the level its
     * filter is built with.
     */
    public int getItemLevel(String key, int type) {
        return settings().getInt(ITEM_PREFIX + key, getDefaultLevel(key, type));
    }

    public void setItemLevel(String key, int level) {
        settings().setInt(ITEM_PREFIX + key, level);
    }

    public void setFilterInfo(GpuFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public GpuFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterTypes(HashMap<Integer, Integer> filterTypes) {
        // null is replaced by an empty map so getDefaultLevel can always query it.
        this.filterTypes = filterTypes != null ? filterTypes : new HashMap<Integer, Integer>();
    }

    private static String storeKey(long groupId, String key) {
        // Group 3 and key 1234 give filter_level_3_1234; numeric group ids keep these keys apart
        // from the flag and per-item keys, which have letters right after the prefix.
        return PREFIX + groupId + "_" + key;
    }

    private static KeyValueStore settings() {
        return GlobalEnv.getInstance().getSettings();
    }
}
