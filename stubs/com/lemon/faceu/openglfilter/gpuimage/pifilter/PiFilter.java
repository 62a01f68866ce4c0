// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.pifilter;

import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lm.camerabase.detect.Frame;

import java.util.HashMap;
import java.util.Map;

/** An engine filter: its id, type, strength, deform parameters and bound key points. */
public class PiFilter extends DistortionFilter {

    private static int renderLevel;
    private static Frame lastFrame;
    private static int frameWidth;
    private static int frameHeight;
    private static int frameTexture;

    private final Map<String, Float> deformParams = new HashMap<>();
    private final Map<Integer, String> keyPoints = new HashMap<>();

    public PiFilter(int id, int type) {
        super(id, type);
    }

    public static void setRenderLevel(int level) {
        renderLevel = level;
    }

    public static void setFrameData(Frame frame, int width, int height, int texture) {
        lastFrame = frame;
        frameWidth = width;
        frameHeight = height;
        frameTexture = texture;
    }

    public void setDeformParam(String key, float value) {
        deformParams.put(key, value);
    }

    public void bindKeyPoint(Integer point, String key) {
        keyPoints.put(point, key);
    }
}
