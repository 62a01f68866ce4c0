/*
 * Wires an exposure bar: the base constructor creates an ExposureBarView from the content view,
 * configure builds its presenter, then the listener is attached; show and hide forward to the
 * presenter.
 */
package com.cyvolin.selfieplus.camera.module.component.exposure;

import android.view.View;

import com.cyvolin.selfieplus.camera.module.ExposureController;
import com.cyvolin.selfieplus.camera.module.component.ExposureView;

public class ExposureBarController extends ExposureController {
    /**
     * Assigned by configure while super() runs; giving this field an initializer would reset it to
     * null after super() returns and break the constructor's next line.
     */
    private ExposureBarPresenter presenter;

    public interface ExposureChangeListener {
        void onExposureChanged(float exposure, int level);
    }

    public ExposureBarController(View contentView, int offset, ExposureChangeListener exposureChangeListener) {
        super(contentView, offset);
        this.presenter.setListener(exposureChangeListener);
    }

    @Override
    protected ExposureView createView(View view) {
        return new ExposureBarView(view);
    }

    @Override
    protected void configure(ExposureView view, int offset) {
        presenter = new ExposureBarPresenter(view, offset);
    }

    public void show() {
        presenter.showBar();
    }

    public void hide() {
        presenter.hideBar();
    }
}
