/*
 * Tests the native-style converters that turn NV21, YV12 and RGBA frames into RGBA while turning
 * them by 0, 90 or 270 degrees clockwise, mirroring and scaling. The helpers build a 4x2 NV21
 * frame with lumas 10 to 80 and neutral chroma, then reduce each RGBA output to one luma per
 * pixel, so expectations read as pixel grids in row order. For the NV21 and YV12 routines the
 * destination size is given in source axes, while the RGBA routines take it after the turn.
 */
package com.lm.camerabase.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the camera library needs no app class
public class JniEntryV2Test {
    // A 4x2 NV21 frame with grey chroma, so every output pixel is (y, y, y, 255).
    //   row 0: 10 20 30 40
    //   row 1: 50 60 70 80
    private static byte[] greyFrame() {
        // 8 luma bytes followed by 4 VU bytes (one V,U pair for each 2x2 block).
        byte[] f = new byte[4 * 2 * 3 / 2];
        for (int i = 0; i < 8; i++) {
            f[i] = (byte) (10 * (i + 1));
        }
        for (int i = 8; i < f.length; i++) {
            // 128 is zero chroma, so every pixel converts to grey.
            f[i] = (byte) 128;
        }
        return f;
    }

    /**
     * Checks that red equals green and alpha is 255 for each pixel and returns red as the luma;
     * blue is not checked here.
     */
    private static int[] lumas(byte[] rgba) {
        int[] y = new int[rgba.length / 4];
        for (int i = 0; i < y.length; i++) {
            assertEquals(rgba[i * 4] & 0xff, rgba[i * 4 + 1] & 0xff);
            assertEquals(255, rgba[i * 4 + 3] & 0xff);
            y[i] = rgba[i * 4] & 0xff;
        }
        return y;
    }

    private static int[] nv21(int rotation, boolean mirror, int dstW, int dstH) {
        // Sized from the unturned dimensions; a 90 or 270 degree output has the same pixel count.
        byte[] dst = new byte[dstW * dstH * 4];
        JniEntryV2.nv21RotateAndScale(greyFrame(), 4, 2, rotation, mirror, dst, dstW, dstH);
        return lumas(dst);
    }

    @Test
    public void nv21IsTurnedClockwiseAndMirroredPixelByPixel() {
        // No turn and no mirror give the source rows unchanged.
        assertArrayEquals(new int[]{10, 20, 30, 40, 50, 60, 70, 80}, nv21(0, false, 4, 2));
        // 90: output is 2 wide and 4 high; its top row is the source's left column, bottom up.
        assertArrayEquals(new int[]{50, 10, 60, 20, 70, 30, 80, 40}, nv21(90, false, 4, 2));
        // At 270 the top output row is the source's right column read top down (40, 80), and the
        // last row is its left column (10, 50).
        assertArrayEquals(new int[]{40, 80, 30, 70, 20, 60, 10, 50}, nv21(270, false, 4, 2));
        // Mirroring without a turn reverses each row.
        assertArrayEquals(new int[]{40, 30, 20, 10, 80, 70, 60, 50}, nv21(0, true, 4, 2));
        // Mirroring applies to the turned image.
        assertArrayEquals(new int[]{10, 50, 20, 60, 30, 70, 40, 80}, nv21(90, true, 4, 2));
    }

    @Test
    public void nv21IsScaledBeforeTheTurn() {
        // dst 2x1 (unturned axes) keeps every second pixel of the first row, then turns it.
        assertArrayEquals(new int[]{10, 30}, nv21(0, false, 2, 1));
        // The 2x1 sample turned 90 is 1 wide and 2 high: 10 above 30, so the flattened grid is
        // unchanged.
        assertArrayEquals(new int[]{10, 30}, nv21(90, false, 2, 1));
    }

    @Test
    public void chromaGivesColour() {
        byte[] f = new byte[2 * 2 * 3 / 2];
        for (int i = 0; i < 4; i++) {
            f[i] = (byte) 100;
        }
        f[4] = (byte) 200; // V
        f[5] = (byte) 128; // U
        byte[] dst = new byte[2 * 2 * 4];
        JniEntryV2.nv21RotateAndScale(f, 2, 2, 0, false, dst, 2, 2);
        // 1.370705*72 is 98.69, so the expected 199 implies rounding to nearest rather than
        // truncation; likewise 49.74 becomes 50 below.
        assertEquals(199, dst[0] & 0xff);  // 100 + 1.370705 * 72
        assertEquals(50, dst[1] & 0xff);   // 100 - 0.698001 * 72
        assertEquals(100, dst[2] & 0xff);

        // YV12 keeps V before U, each plane with 16-aligned rows.
        byte[] yv12 = new byte[16 * 2 + 16 + 16];
        for (int i = 0; i < 2; i++) {
            yv12[i] = (byte) 100;
            yv12[16 + i] = (byte) 100;
        }
        yv12[32] = (byte) 200;
        yv12[48] = (byte) 128;
        byte[] out = new byte[2 * 2 * 4];
        JniEntryV2.yv12RotateAndScale(yv12, 2, 2, 0, false, out, 2, 2);
        // The same Y, V and U values in YV12 layout must give exactly the NV21 output.
        assertArrayEquals(dst, out);
    }

    @Test
    public void rgbaTakesTheTurnedSize() {
        // Two RGBA pixels: bytes 0 to 3 and bytes 4 to 7.
        byte[] src = new byte[2 * 1 * 4];
        for (int i = 0; i < src.length; i++) {
            src[i] = (byte) i;
        }
        byte[] dst = new byte[8];
        // A 2x1 image turned 90 is 1x2: the dst size is given after the turn.
        JniEntry.RGBAScaleAndRotate(src, 2, 1, 90, false, dst, 1, 2);
        // Turned 90, the single row becomes a column with the left pixel on top.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}, dst);
        // At 270 the right pixel goes on top; the same dst is reused and all 8 bytes are
        // overwritten.
        JniEntryV2.rgbaRotateAndScale(src, 2, 1, 270, false, dst, 1, 2);
        assertArrayEquals(new byte[]{4, 5, 6, 7, 0, 1, 2, 3}, dst);
    }
}
