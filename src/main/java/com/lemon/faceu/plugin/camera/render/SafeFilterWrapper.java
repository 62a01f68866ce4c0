/*
 * Guards a replaceable FrameFilter delegate. With no delegate every call does nothing and
 * isInitialized is false. Exceptions from init and draw are caught and reported with the current
 * effect id, and that effect's stored filter item is marked failed. All other calls are forwarded
 * without a guard, so their exceptions still propagate.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lm.camerabase.render.FrameFilter;
import com.lm.camerabase.detect.Frame;
import com.tencent.bugly.crashreport.CrashReport;

import java.nio.FloatBuffer;

public class SafeFilterWrapper implements FrameFilter {

    /**
     * Can be swapped at any time through setDelegate, and null turns the wrapper into a no-op.
     */
    private FrameFilter delegate;
    /**
     * Tags failure reports and selects which stored filter item is marked failed. It is set
     * separately from the delegate, so it must be updated alongside it for reports to name the
     * right effect.
     */
    private long effectId;

    @Override
    public void init() {
        if (delegate != null) {
            try {
                delegate.init();
            } catch (Exception e) {
                reportRenderFailure(e);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return delegate != null && delegate.isInitialized();
    }

    @Override
    public void setSize(int width, int height) {
        if (delegate != null) {
            delegate.setSize(width, height);
        }
    }

    @Override
    public void setFramebuffer(int framebuffer) {
        if (delegate != null) {
            delegate.setFramebuffer(framebuffer);
        }
    }

    @Override
    public void setFrame(Frame frame, int texture, int position) {
        if (delegate != null) {
            delegate.setFrame(frame, texture, position);
        }
    }

    @Override
    public void setLabel(String label) {
        if (delegate != null) {
            delegate.setLabel(label);
        }
    }

    @Override
    public void draw(int framebuffer, int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        if (delegate != null) {
            try {
                // A failing draw is caught here, so the exception does not reach the caller and
                // this filter simply draws nothing for that frame.
                delegate.draw(framebuffer, texture, vertexBuffer, texCoordBuffer);
            } catch (Exception e) {
                reportRenderFailure(e);
            }
        }
    }

    @Override
    public void prepare() {
        if (delegate != null) {
            delegate.prepare();
        }
    }

    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public void resume() {
        if (delegate != null) {
            delegate.resume();
        }
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public void setDelegate(FrameFilter delegate) {
        this.delegate = delegate;
    }

    private void reportRenderFailure(Exception e) {
        // The exception is wrapped in a Throwable whose message carries effectId, then posted as a
        // caught exception so the app keeps running.
        CrashReport.postCatchedException(new Throwable("render fail，effectId = " + effectId, e));

        // mark the failing effect with status 2
        FilterItem item = GlobalEnv.getInstance().getFilterStorage().getFilterItem(effectId);
        item.setStatus(FilterItem.STATUS_FAILED);
        GlobalEnv.getInstance().getFilterStorage().updateFilterItem(item);
    }

}
