/*
 * Keeps the style choice and per-filter use counts in the account settings behind a lazily created
 * singleton. selectStyle compares the original-look state before and after writing, so an
 * OriginalStyleEvent is posted only when that state changes. onFilterTypesUpdated is meant to run
 * after the style store has been refilled, since it resets the kept id to -1 by looking it up
 * there.
 */
package com.cyvolin.selfieplus.manager;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.OriginalStyleEvent;
import com.lemon.faceu.common.storage.KeyValueStore;
import com.lemon.faceu.sdk.event.EventCenter;

/**
 * The style (special group 10) choice. The style presets are ids 5000000 (the original look),
 * 500001 and 500002; none is chosen at first (-1). Choosing the original look, or leaving it,
 * posts an OriginalStyleEvent.
 */
public class FaceModelManager {

    public static final long STYLE_GROUP_ID = 10L;
    public static final long ORIGINAL_STYLE_ID = 5000000L;

    private static final String KEY_STYLE = "face_model_style_id";
    private static final String KEY_ENABLED = "face_model_enabled";
    private static final String KEY_USES = "face_model_uses_";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FaceModelManager instance;
    private static volatile String urlPrefix;

    public static FaceModelManager getInstance() {
        if (instance == null) {
            synchronized (FaceModelManager.class) {
                if (instance == null) {
                    instance = new FaceModelManager();
                }
            }
        }
        return instance;
    }

    /**
     * The prefix style packages download from.
     */
    public static void setUrlPrefix(String prefix) {
        urlPrefix = prefix;
    }

    /**
     * The filter types were reloaded; a kept style that is neither a preset nor in the style
     * store any more is dropped.
     */
    public static void onFilterTypesUpdated() {
        long current = getInstance().getCurrentFilterId();
        // current > 0 leaves the -1 "none" value and 0 untouched; the three presets skip the
        // style-store lookup.
        if (current > 0 && current != ORIGINAL_STYLE_ID && current != 500001L && current != 500002L
                && GlobalEnv.getInstance().getStyleFilterStorage().getItem(current) == null) {
            settings().setLong(KEY_STYLE, -1L);
        }
    }

    /**
     * The style feature is on unless the "face_model_enabled" setting turns it off (0).
     */
    public boolean isEnabled() {
        // Any stored value other than 1 counts as off, not only 0.
        return settings().getInt(KEY_ENABLED, 1) == 1;
    }

    public long getCurrentGroupId() {
        return STYLE_GROUP_ID;
    }

    public long getCurrentFilterId() {
        return settings().getLong(KEY_STYLE, -1L);
    }

    public boolean isOriginalStyle() {
        return getCurrentFilterId() == ORIGINAL_STYLE_ID;
    }

    /**
     * Keeps the chosen style; an OriginalStyleEvent follows when the original look is entered or
     * left.
     */
    public void selectStyle(long filterId) {
        boolean wasOriginal = isOriginalStyle();
        settings().setLong(KEY_STYLE, filterId);
        boolean original = filterId == ORIGINAL_STYLE_ID;
        // Example: 500001 to 500002 posts nothing; 500001 to 5000000 posts
        // OriginalStyleEvent(true); 5000000 to 500002 posts OriginalStyleEvent(false).
        if (original != wasOriginal) {
            EventCenter.getInstance().post(new OriginalStyleEvent(original));
        }
    }

    /**
     * Counts how often a filter was used.
     */
    public void recordUse(long filterId) {
        // Each filter has its own counter key, "face_model_uses_" followed by the id, which starts
        // at 0.
        String key = KEY_USES + filterId;
        settings().setInt(key, settings().getInt(key, 0) + 1);
    }

    private static KeyValueStore settings() {
        return GlobalEnv.getInstance().getSettings();
    }
}
