package com.lm.camera.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.lm.camerabase.fbo.FuCamFBO;
import com.lm.camerabase.render.TransitionRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the camera library needs no app class
public class TransitionAnimatorTest {
    @Test
    public void runsTheFactorFromZeroToOneAndHandsOnItsFrame() throws Exception {
        final List<Float> factors = Collections.synchronizedList(new ArrayList<Float>());
        TransitionRender render = new TransitionRender(new FuCamFBO(4, 4).initialize()) {
            @Override
            public void setFactor(float factor) {
                factors.add(factor);
                super.setFactor(factor);
            }
        };
        final List<Integer> modes = Collections.synchronizedList(new ArrayList<Integer>());
        RenderTarget target = new RenderTarget() {
            @Override
            public void requestRender() {
                modes.add(-1);
            }

            @Override
            public void setMode(int mode) {
                modes.add(mode);
            }
        };
        final AtomicReference<BitmapSource> handedOn = new AtomicReference<>();
        LazyBitmapSource frame = new LazyBitmapSource(1, 4, 4, 0, new DefaultRenderController());
        TransitionAnimator animator = new TransitionAnimator(render,
                new TransitionAnimator.TransitionFrame(4, 4, DefaultRenderController.floatBuffer(new float[8]),
                        DefaultRenderController.floatBuffer(new float[8])),
                target, new TransitionAnimator.TransitionParams(new Renderer.FrameListener() {
                    @Override
                    public void onFrame(BitmapSource f) {
                        handedOn.set(f);
                    }
                }, frame));
        animator.start();
        // The animation runs on its own looper against Robolectric's clock: move the clock on.
        for (int i = 0; i < 200 && handedOn.get() == null; i++) {
            SystemClock.sleep(16);
            Thread.sleep(5);
        }
        animator.destroy();

        assertSame(frame, handedOn.get());
        assertTrue(factors.size() > 2);
        assertEquals(0f, factors.get(0), 1e-3f);
        assertEquals(1f, factors.get(factors.size() - 1), 1e-6f);
        for (int i = 1; i < factors.size(); i++) {
            assertTrue(factors.get(i) >= factors.get(i - 1));
        }
        assertEquals(Integer.valueOf(1), modes.get(0));
        assertEquals(modes.subList(modes.size() - 2, modes.size()), java.util.Arrays.asList(0, -1));
        animator.renderTransition();
    }
}
