/*
 * Marker interface with no methods; users cast implementations to concrete types.
 */
package com.cyvolin.selfieplus.camera.module.component;

public interface ExposureView {
}
