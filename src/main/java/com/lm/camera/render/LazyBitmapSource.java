package com.lm.camera.render;

import android.graphics.Bitmap;

import java.nio.Buffer;

/**
 * Reads a rendered frame's pixels back from the renderer only when first asked.
 */
public class LazyBitmapSource implements BitmapSource
{
    private final int frameId;
    private final int mWidth;
    private final int mHeight;
    private final int format;
    private final Renderer renderView;
    private Bitmap mBitmap;

    public LazyBitmapSource(int frameId, int width, int height, int format, Renderer controller)
    {
        this.frameId = frameId;
        this.mWidth = width;
        this.mHeight = height;
        this.format = format;
        this.renderView = controller;
    }

    @Override
    public int getWidth()
    {
        return mWidth;
    }

    @Override
    public int getHeight()
    {
        return mHeight;
    }

    @Override
    public synchronized Bitmap getBitmap()
    {
        // Synchronized so concurrent callers create the bitmap once. It is rebuilt after a recycle
        // and stays null if the renderer returns no buffer. The renderer reads width x height
        // pixels of 4 bytes from whichever framebuffer is bound at that moment; frameId is not
        // passed.
        if (mBitmap == null || mBitmap.isRecycled())
        {
            Buffer buffer = renderView.createBuffer(mWidth, mHeight, 4);
            if (buffer != null)
            {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                // The buffer must hold width*height*4 bytes. Rewind so the copy starts at byte 0.
                mBitmap.copyPixelsFromBuffer(buffer.rewind());
            }
        }
        return mBitmap;
    }

    private FrameOptions callback;
    public void setCallback(FrameOptions callback) {
        this.callback = callback;
    }
}
