/*
 * Keeps per-config face shape levels in the app settings, one integer per feature under a key
 * built from the config id and feature id. getConfig loads only the stored features into a
 * FaceModelConfig, whose getLevel falls back to the DeformConfig default for the rest, and
 * saveConfig writes every feature back. Changes made with setLevel or reset stay in memory until
 * saveConfig is called.
 */
package com.lemon.faceu.common.facemodel;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.deform.DeformConfig;
import com.lemon.faceu.common.storage.KeyValueStore;

import java.util.HashMap;

/**
 * Face shape configs: for one config id, a level per feature id (90001 thin face to 90011
 * canthus). A config is read with getConfig, changed in memory, and kept with saveConfig.
 */
public class FaceModelUtils {

    private static final String PREFIX = "face_model_";

    /**
     * Defaults per feature: the deform filter's own default levels for this config.
     */
    public static int getDefaultLevel(int configId, int featureId) {
        return DeformConfig.getDefaultLevel(configId, featureId);
    }

    /**
     * Features that can move both ways from a middle of 50.
     */
    public static boolean isTwoWay(int featureId) {
        return featureId == DeformConfig.CHIN || featureId == DeformConfig.FOREHEAD || featureId == DeformConfig.MOV_NOSE
                || featureId == DeformConfig.ZOOM_MOUTH;
    }

    public static FaceModelConfig getConfig(long configId) {
        FaceModelConfig config = new FaceModelConfig(configId);
        KeyValueStore settings = GlobalEnv.getInstance().getSettings();
        for (int feature = DeformConfig.FACE; feature <= DeformConfig.CORNER_EYE; feature++) {
            // For config 3 and feature 90001 the key is face_model_3_90001; an absent key leaves
            // that feature on its default.
            String key = PREFIX + configId + "_" + feature;
            if (settings.contains(key)) {
                config.levels.put(feature, settings.getInt(key, 0));
            }
        }
        return config;
    }

    public static void saveConfig(long configId, FaceModelConfig config) {
        KeyValueStore settings = GlobalEnv.getInstance().getSettings();
        for (int feature = DeformConfig.FACE; feature <= DeformConfig.CORNER_EYE; feature++) {
            // Every feature is written, defaults included, so after one save getConfig finds all
            // keys and later changes to the DeformConfig defaults no longer reach this config.
            settings.setInt(PREFIX + configId + "_" + feature, config.getLevel(feature));
        }
    }

    public static class FaceModelConfig {
        private final long configId;
        private final HashMap<Integer, Integer> levels = new HashMap<>();

        FaceModelConfig(long configId) {
            this.configId = configId;
        }

        public int getLevel(int featureId) {
            Integer level = levels.get(featureId);
            // Unset features are looked up in DeformConfig on each call rather than cached, so
            // they follow its current defaults.
            return level != null ? level : getDefaultLevel((int) configId, featureId);
        }

        public void setLevel(int featureId, int level) {
            levels.put(featureId, level);
        }

        /**
         * Every feature back to its default.
         */
        public void reset() {
            // Clearing the map makes every getLevel fall back to defaults; the stored values stay
            // until saveConfig overwrites them with those defaults.
            levels.clear();
        }
    }
}
