/*
 * Every route ends in convert. It walks the output pixel by pixel, maps each one back through
 * mirroring, turning and scaling to a single source pixel, and writes it as RGBA. The public
 * methods only pick the source format and, for RGBA, swap the dst size into the before-turn order
 * that convert takes. No state is kept between calls.
 */
package com.lm.camerabase.utils;

/**
 * Frame conversions with rotation, mirroring and scaling, in Java (nearest-neighbour sampling).
 * Output is RGBA, four bytes a pixel, as Bitmap.Config.ARGB_8888 stores it.
 * <p>
 * Turning is clockwise by rotation degrees (0, 90, 180, 270); mirroring flips the turned image
 * left to right. The YUV routines take the dst size before the turn (dstWidth x dstHeight becomes
 * dstHeight x dstWidth for 90 and 270); the RGBA routines take it after the turn.
 */
public class JniEntryV2 {
    /**
     * The routines are plain Java, so they are always there.
     */
    public static final boolean loaded = true;

    /**
     * Internal selectors for convert, not ImageFormat values.
     */
    private static final int FORMAT_NV21 = 0;
    private static final int FORMAT_YV12 = 1;
    private static final int FORMAT_RGBA = 2;

    private JniEntryV2() {
    }

    public static void nv21RotateAndScale(byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                                          byte[] dst, int dstWidth, int dstHeight) {
        convert(FORMAT_NV21, src, srcWidth, srcHeight, rotation, mirror, dst, dstWidth, dstHeight);
    }

    /**
     * YV12 as Android lays it out: Y rows of ALIGN(width, 16) bytes, then the V plane and the U
     * plane, each with rows of ALIGN(yStride / 2, 16) bytes.
     */
    public static void yv12RotateAndScale(byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                                          byte[] dst, int dstWidth, int dstHeight) {
        convert(FORMAT_YV12, src, srcWidth, srcHeight, rotation, mirror, dst, dstWidth, dstHeight);
    }

    public static void rgbaRotateAndScale(byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                                          byte[] dst, int dstWidth, int dstHeight) {
        // Puts the after-turn size back into the before-turn order convert expects: rotation 90
        // with dst 480x640 passes 640x480. Negative odd quarters such as -90 also swap, since -1 %
        // 2 is nonzero.
        boolean swap = (rotation / 90) % 2 != 0;
        convert(FORMAT_RGBA, src, srcWidth, srcHeight, rotation, mirror, dst,
                swap ? dstHeight : dstWidth, swap ? dstWidth : dstHeight);
    }

    /**
     * The same conversion as rgbaRotateAndScale (the native library had a NEON build of it).
     */
    public static void NeonRGBAScaleAndRotate(byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                                              byte[] dst, int dstWidth, int dstHeight) {
        rgbaRotateAndScale(src, srcWidth, srcHeight, rotation, mirror, dst, dstWidth, dstHeight);
    }

    /**
     * Scales src to scaledWidth x scaledHeight, turns and mirrors it, and writes RGBA into dst.
     */
    static void convert(int format, byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                        byte[] dst, int scaledWidth, int scaledHeight) {
        // Bad input returns quietly and leaves dst untouched.
        if (src == null || dst == null || srcWidth <= 0 || srcHeight <= 0 || scaledWidth <= 0 || scaledHeight <= 0) {
            return;
        }
        // Normalises to 0..3 quarter turns: -90 gives 270 and so 3, 450 gives 1, and an angle
        // between quarters rounds down, e.g. 100 gives 1.
        int turns = ((rotation % 360 + 360) % 360) / 90;
        boolean swap = turns % 2 != 0;
        int outWidth = swap ? scaledHeight : scaledWidth;
        int outHeight = swap ? scaledWidth : scaledHeight;
        // dst must hold the turned image at four bytes a pixel, e.g. 480x640 needs 1228800 bytes;
        // any bytes past that are left alone.
        if (dst.length < outWidth * outHeight * 4) {
            throw new IllegalArgumentException("dst holds " + dst.length + " bytes, needs " + outWidth * outHeight * 4);
        }
        // NV21 rows are srcWidth bytes in both planes. YV12 pads them: srcWidth 100 gives a Y
        // stride of 112 and a chroma stride of align16(56) = 64.
        int yStride = format == FORMAT_YV12 ? align16(srcWidth) : srcWidth;
        int cStride = format == FORMAT_YV12 ? align16(yStride / 2) : srcWidth;
        int ySize = yStride * srcHeight;
        // Each YV12 chroma plane has srcHeight / 2 rows, so the U plane starts cSize bytes after
        // the V plane.
        int cSize = cStride * (srcHeight / 2);
        // One scratch array serves every pixel, so the loop allocates nothing per pixel.
        int[] rgb = new int[3];
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                // Mirroring flips output columns, so it applies after the turn.
                int mx = mirror ? outWidth - 1 - ox : ox;
                // Where this output pixel lies in the scaled, unturned image.
                int ux;
                int uy;
                switch (turns) {
                    case 1:
                        // Clockwise quarter turn: for a 4x2 scaled image, output (0, 0) reads (0,
                        // 1), its bottom-left pixel.
                        ux = oy;
                        uy = scaledHeight - 1 - mx;
                        break;
                    case 2:
                        ux = scaledWidth - 1 - mx;
                        uy = scaledHeight - 1 - oy;
                        break;
                    case 3:
                        // Counter-clockwise quarter turn: for a 4x2 scaled image, output (0, 0)
                        // reads (3, 0), its top-right pixel.
                        ux = scaledWidth - 1 - oy;
                        uy = mx;
                        break;
                    default:
                        ux = mx;
                        uy = oy;
                        break;
                }
                // Nearest-neighbour scaling by floor division; the long product keeps ux *
                // srcWidth from overflowing. With srcWidth 640 and scaledWidth 320, ux 5 reads sx
                // 10.
                int sx = (int) ((long) ux * srcWidth / scaledWidth);
                int sy = (int) ((long) uy * srcHeight / scaledHeight);
                int o = (oy * outWidth + ox) * 4;
                if (format == FORMAT_RGBA) {
                    int s = (sy * srcWidth + sx) * 4;
                    dst[o] = src[s];
                    dst[o + 1] = src[s + 1];
                    dst[o + 2] = src[s + 2];
                    dst[o + 3] = src[s + 3];
                    // RGBA pixels are copied whole, alpha included.
                    continue;
                }
                // & 0xff turns Java's signed bytes into 0..255.
                int y = src[sy * yStride + sx] & 0xff;
                int u;
                int v;
                if (format == FORMAT_NV21) {
                    // One VU pair covers 2x2 pixels: with srcWidth 640, sx 5 and sy 3 the pair
                    // sits at ySize + 1 * 640 + 2 * 2, with V first and U after it.
                    int c = ySize + (sy / 2) * srcWidth + (sx / 2) * 2;
                    v = src[c] & 0xff;
                    u = src[c + 1] & 0xff;
                } else {
                    // YV12 stores the V plane before the U plane, and both are indexed by the
                    // chroma stride.
                    int c = (sy / 2) * cStride + sx / 2;
                    v = src[ySize + c] & 0xff;
                    u = src[ySize + cSize + c] & 0xff;
                }
                yuvToRgb(y, u, v, rgb);
                dst[o] = (byte) rgb[0];
                dst[o + 1] = (byte) rgb[1];
                dst[o + 2] = (byte) rgb[2];
                // YUV carries no alpha, so every output pixel is opaque.
                dst[o + 3] = (byte) 0xff;
            }
        }
    }

    private static int align16(int n) {
        // Rounds up to a multiple of 16: 100 becomes 112, and 112 stays 112.
        return (n + 15) & ~15;
    }

    /**
     * Full-range BT.601, the constants the NV21 shader uses.
     */
    static void yuvToRgb(int y, int u, int v, int[] rgb) {
        // Grey passes through unchanged: y, u and v all 128 give 128, 128, 128.
        float fu = u - 128f;
        float fv = v - 128f;
        // Clamping keeps the byte cast from wrapping: y 255 with v 255 would give 255 + 174 = 429
        // for red, which becomes 255.
        rgb[0] = clamp(Math.round(y + 1.370705f * fv));
        rgb[1] = clamp(Math.round(y - 0.337633f * fu - 0.698001f * fv));
        rgb[2] = clamp(Math.round(y + 1.732446f * fu));
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
