/*
 * Runs a 250 ms blend between two frames. start() posts to a private HandlerThread, which builds a
 * ValueAnimator from 0 to 1 with accelerating easing, and each update passes the value to the
 * TransitionRender as its blend factor. When the animation starts, the target is switched to mode
 * 1. When it ends, the target goes back to mode 0, gets a render request, and the listener in
 * params, if params is set, receives the saved frame. renderTransition() draws the stored frame
 * through the renderer. destroy() quits the thread, after which start() throws.
 */
package com.lm.camera.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import com.lm.camerabase.render.TransitionRender;

import java.nio.FloatBuffer;

public class TransitionAnimator {
    private TransitionRender renderer;
    private TransitionFrame frame;
    private RenderTarget target;
    private TransitionParams params;
    private ValueAnimator animator;
    private Handler handler;
    private HandlerThread thread;

    public TransitionAnimator(TransitionRender renderer, TransitionFrame frame,
                              RenderTarget target, TransitionParams params) {
        this.renderer = renderer;
        this.frame = frame;
        this.target = target;
        this.params = params;
        // The animator is started on this thread's looper, since a ValueAnimator can only run on a
        // thread that has a Looper.
        thread = new HandlerThread("animation");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void renderTransition() {
        if (renderer != null && frame != null) {
            // 0 keeps the bound framebuffer; the live frame's texture is the blend's destination.
            renderer.draw(0, frame.textureId, frame.vertexBuffer, frame.texCoordBuffer);
        } else {
            Log.w("TransitionAnimationCtr", "No render or no arguments.");
        }
    }

    public void start() {
        // A null handler marks an instance that destroy() has already cleared.
        if (handler == null) {
            throw new IllegalStateException("This instance has been destroyed.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });
    }

    public void destroy() {
        if (handler != null) {
            // quit() drops any start that is still queued and has not run.
            thread.quit();
            handler = null;
            thread = null;
        } else {
            Log.w("TransitionAnimationCtr", "This instance has been destroyed.");
        }
    }

    private void startAnimation() {
        // Each start builds a new animator and attaches the same two listeners to it.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(mAnimatorUpdateListener);
        animator.addListener(animatorListener);
        animator.setDuration(250);
        animator.start();
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // With the default accelerating curve the factor is the square of elapsed time, e.g.
            // 0.25 at 125 ms and 1.0 at 250 ms.
            float factor = (float) animation.getAnimatedValue();
            renderer.setFactor(factor);
        }
    };

    private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            // Mode 1 holds for the whole animation; onAnimationEnd restores mode 0.
            target.setMode(1);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            target.setMode(0);
            target.requestRender();

            // Params are optional; with them the listener fires only once the blend has finished
            // and a new render was requested.
            if (params != null) {
                params.listener.onFrame(params.frame);
            }
        }
    };

    /**
     * Geometry and destination texture that renderTransition() hands to the renderer; width and
     * height are not read in this class.
     */
    public static class TransitionFrame {
        public int width;
        public int height;
        public FloatBuffer vertexBuffer;
        public FloatBuffer texCoordBuffer;
        /** The texture the transition blends towards; -1 leaves unit 1 as it is. */
        public int textureId = -1;

        public TransitionFrame(int width, int height, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
            this.width = width;
            this.height = height;
            this.vertexBuffer = vertexBuffer;
            this.texCoordBuffer = texCoordBuffer;
        }
    }

    /**
     * Optional pair of listener and frame, delivered together at the end of the animation.
     */
    public static class TransitionParams {
        Renderer.FrameListener listener;
        LazyBitmapSource frame;

        public TransitionParams(Renderer.FrameListener listener, LazyBitmapSource frame) {
            this.listener = listener;
            this.frame = frame;
        }
    }
}
