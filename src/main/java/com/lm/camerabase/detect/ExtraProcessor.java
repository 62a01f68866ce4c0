/*
 * A pluggable per-frame step: process returns an opaque result, mapToView rescales that result in
 * place, and destroy frees what the processor holds.
 */
package com.lm.camerabase.detect;

/**
 * Extra per-frame work run on the detect thread on the sampled RGBA image (enabled by
 * DetectConfig.enableExtraProcess). Its result is mapped to the view and handed on in
 * Frame.maskResult.
 */
public interface ExtraProcessor {
    Object process(byte[] rgba, int width, int height);

    void mapToView(Object result, int sampleWidth, int sampleHeight, int viewWidth, int viewHeight);

    void destroy();
}
