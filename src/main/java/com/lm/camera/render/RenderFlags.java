/*
 * The default switches passed to ExtendedCamera.setFeatures; both answer true, so a subclass
 * overrides only what it turns off.
 */
package com.lm.camera.render;

/**
 * Switches of the camera pipeline; apps override them. isEnabled lets the preview texture be
 * updated; isReady lets detection follow the device direction.
 */
public class RenderFlags {
    public boolean isEnabled() {
        return true;
    }

    public boolean isReady() {
        return true;
    }
}
