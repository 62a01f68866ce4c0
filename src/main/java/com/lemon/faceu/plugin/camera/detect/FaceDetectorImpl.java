/*
 * process converts each RGBA pixel to the Cb and Cr chroma of BT.601 YCbCr and writes a
 * one-byte-per-pixel mask in row order. mapToView later stamps the sample size onto that same mask
 * object, and destroy has nothing to free.
 */
package com.lemon.faceu.plugin.camera.detect;

import com.lm.camerabase.detect.BgMask;
import com.lm.camerabase.detect.ExtraProcessor;

/**
 * The app's extra per-frame processing for the face detector: a portrait mask of the sampled RGBA
 * image, marking skin-toned pixels (YCbCr skin range) as foreground (255) and the rest as
 * background (0).
 */
public class FaceDetectorImpl implements ExtraProcessor {

    @Override
    public Object process(byte[] rgba, int width, int height) {
        // Input shorter than width*height*4 bytes is rejected, so the loop never reads past the
        // array; null means no mask. For example, 4x2 needs at least 32 bytes.
        if (rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return null;
        }
        BgMask mask = new BgMask();
        mask.width = width;
        mask.height = height;
        mask.sampleWidth = width;
        mask.sampleHeight = height;
        mask.imageData = new byte[width * height];
        // i walks the mask entries and p the matching RGBA byte offset, four bytes per pixel; the
        // alpha byte at p+3 is never read.
        for (int i = 0, p = 0; i < width * height; i++, p += 4) {
            // Masking with 0xff turns Java's signed bytes into 0..255, so a byte of -1 is read as
            // 255.
            int r = rgba[p] & 0xff;
            int g = rgba[p + 1] & 0xff;
            int b = rgba[p + 2] & 0xff;
            float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
            float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
            // Luma is ignored, so brightness plays no part. Pure white (255,255,255) gives Cb and
            // Cr of 128, below the Cr range, so it is background.
            boolean skin = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            // (byte) 255 is stored as -1, so readers must mask with 0xff to get 255 back.
            mask.imageData[i] = (byte) (skin ? 255 : 0);
        }
        return mask;
    }

    /** Records the sample size the mask belongs to; the view maps it by the sample-to-view scale. */
    @Override
    public void mapToView(Object result, int sampleWidth, int sampleHeight, int viewWidth, int viewHeight) {
        if (result instanceof BgMask) {
            BgMask mask = (BgMask) result;
            mask.sampleWidth = sampleWidth;
            mask.sampleHeight = sampleHeight;
        }
    }

    @Override
    public void destroy() {
    }
}
