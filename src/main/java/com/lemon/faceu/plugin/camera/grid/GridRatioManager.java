/*
 * Reads the stored ratio number from GlobalEnv's preferences on every call and turns it into a
 * Ratio constant. Nothing is cached, so the answer always follows the latest stored choice.
 */
package com.lemon.faceu.plugin.camera.grid;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * Knows the camera screen's current aspect ratio, the one stored under app config key 25 by the
 * ratio panel (0 full screen, 1 3:4, 2 1:1).
 */
public class GridRatioManager {
    static final int KEY_CAMERA_RATIO = 25;

    public enum Ratio {
        FULL("取景框9:16"),
        THREE_FOUR("取景框3:4"),
        SQUARE("取景框1:1");

        private final String typeName;

        Ratio(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The name analytics reports for this ratio.
         */
        public String getTypeName() {
            return typeName;
        }

        /**
         * Unknown values count as full screen, as the camera screen treats them.
         */
        public static Ratio fromValue(int value) {
            switch (value) {
                case 1:
                    return THREE_FOUR;
                case 2:
                    return SQUARE;
                default:
                    return FULL;
            }
        }
    }

    private static final GridRatioManager INSTANCE = new GridRatioManager();

    public static GridRatioManager getInstance() {
        return INSTANCE;
    }

    public Ratio getCurrentRatio() {
        // A key never written reads as 0, so a fresh install gets FULL. GlobalEnv must already be
        // initialised when this is called.
        return Ratio.fromValue(GlobalEnv.getInstance().getPreferences().getInt(KEY_CAMERA_RATIO, 0));
    }
}
