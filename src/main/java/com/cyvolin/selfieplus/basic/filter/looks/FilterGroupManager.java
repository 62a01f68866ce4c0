/*
 * Holds the chosen filter group as 3 or 10. Reads it from the user_filter_group_id setting on
 * first use, with 3 when unset, and writes each change straight back.
 */
package com.cyvolin.selfieplus.basic.filter.looks;

import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.manager.FaceModelManager;

/**
 * Keeps the selected filter group id and persists it in the settings.
 */
public class FilterGroupManager {
    private static FilterGroupManager instance;
    private int groupId;

    private FilterGroupManager() {
        groupId = GlobalEnv.getInstance().getSettings().getInt("user_filter_group_id", 3);
    }

    public static FilterGroupManager getInstance() {
        if (instance == null) {
            synchronized (FilterGroupManager.class) {
                if (instance == null) {
                    instance = new FilterGroupManager();
                }
            }
        }
        return instance;
    }

    private int getGroupId() {
        return groupId;
    }

    public void useDefaultGroup() {
        this.groupId = 3;
        // Saves immediately, so the setting matches the field after this call.
        saveGroupId();
    }

    public void useSpecialGroup() {
        this.groupId = 10;
        saveGroupId();
    }

    private void saveGroupId() {
        GlobalEnv.getInstance().getSettings().setInt("user_filter_group_id", groupId);
    }

    /**
     * True only when group 10 is stored and FaceModelManager reports enabled; a stored 10 alone is
     * not enough.
     */
    public boolean isSpecialGroupEnabled() {
        boolean group = getGroupId() == 10;
        boolean enabled = FaceModelManager.getInstance().isEnabled();
        return group && enabled;
    }
}
