/*
 * A process-wide singleton holding a map from effect id to the chosen option-group name, guarded
 * by the instance lock. applyOverrides looks the id up and writes that name into the config's
 * currentGroup.
 */
package com.lemon.faceu.plugin.camera.misc;

import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The choices a user made inside an effect (which option group it shows), kept per effect id and
 * laid over the effect's own config when it is loaded again.
 */
public class FilterConfigLoader {

    private static final FilterConfigLoader INSTANCE = new FilterConfigLoader();

    private final Map<Long, String> groups = new HashMap<>();

    public static FilterConfigLoader getInstance() {
        return INSTANCE;
    }

    /** The config with this effect's chosen group, when it has that group. */
    public synchronized FilterConfig applyOverrides(long effectId, FilterConfig config) {
        String group = groups.get(effectId);
        // The saved group is applied only while this config still defines it, so a stale name is
        // ignored and the config's own choice stays. The passed config is changed in place and
        // returned.
        if (config != null && group != null && config.optionGroups.containsKey(group)) {
            config.currentGroup = group;
        }
        return config;
    }
}
