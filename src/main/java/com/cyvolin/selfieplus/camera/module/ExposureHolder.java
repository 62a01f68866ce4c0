/*
 * Base that keeps an exposure view and an integer offset in protected fields for subclasses.
 */
package com.cyvolin.selfieplus.camera.module;

import com.cyvolin.selfieplus.camera.module.component.ExposureView;

public class ExposureHolder {

    protected int offset;
    protected ExposureView exposureView;

    public ExposureHolder(ExposureView view, int offset) {

        this.offset = offset;
        exposureView = view;
    }
}
