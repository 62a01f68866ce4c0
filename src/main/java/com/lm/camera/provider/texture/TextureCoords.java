/*
 * Produces texture coordinates for a full-viewport strip, turned clockwise in quarter steps and
 * optionally flipped, so a camera frame can be drawn upright and mirrored.
 */
package com.lm.camera.provider.texture;

import com.lm.camerabase.fbo.Rotation;

/**
 * Texture coordinates for a full-viewport triangle strip whose corners run bottom-left,
 * bottom-right, top-left, top-right.
 */
public class TextureCoords {
    public static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TextureCoords() {
    }

    /**
     * The coordinates turned clockwise by rotation, then flipped horizontally and/or vertically.
     */
    public static float[] getCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Cloned so the shared public table stays unchanged.
        float[] c = TEXTURE_COORDS.clone();
        // Only whole quarter turns: 270 gives three and 0 gives none.
        int turns = rotation.getDegrees() / 90;
        // One turn maps (x, y) to (y, 1 - x): (0,0) becomes (0,1) and (1,0) becomes (0,0).
        for (int t = 0; t < turns; t++) {
            for (int i = 0; i < c.length; i += 2) {
                float x = c[i];
                float y = c[i + 1];
                // A clockwise turn of the image is a counter-clockwise turn of where it is sampled.
                c[i] = y;
                c[i + 1] = 1.0f - x;
            }
        }
        // Flips come after the turns, so they act on the rotated result.
        for (int i = 0; i < c.length; i += 2) {
            if (flipHorizontal) {
                c[i] = 1.0f - c[i];
            }
            if (flipVertical) {
                c[i + 1] = 1.0f - c[i + 1];
            }
        }
        return c;
    }
}
