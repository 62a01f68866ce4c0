/*
 * Template base for exposure UI: the constructor builds a view from a root View with createView,
 * then passes it with the offset to configure.
 */
package com.cyvolin.selfieplus.camera.module;

import android.view.View;

import com.cyvolin.selfieplus.camera.module.component.ExposureView;

public abstract class ExposureController {

    protected ExposureView exposureView;

    public ExposureController(View view, int offset) {

        exposureView = createView(view);
        configure(exposureView, offset);
    }

    protected abstract ExposureView createView(View view);

    protected abstract void configure(ExposureView view, int offset);
}
