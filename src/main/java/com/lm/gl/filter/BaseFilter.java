/*
 * Base for GL filters that draw a textured quad with one shader program and own one offscreen
 * framebuffer. init() compiles the program from the two shader sources and looks up the position,
 * texture-coordinate and sampler locations. setOutputSize() replaces the framebuffer and its color
 * texture for a new size. draw() binds the attributes and the input texture on unit 0, lets
 * subclasses add uniforms through onPreDraw, and draws a four-vertex triangle strip. Subclasses
 * implement process() to fill the framebuffer. destroy() frees the program, any owned texture and
 * SurfaceTexture, and the framebuffer. All GL calls need a current context on the calling thread.
 */
package com.lm.gl.filter;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.frame.CameraFrame;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.FloatBuffer;

public abstract class BaseFilter {
    /**
     * Set by init(); destroy() deletes it only when above 0 and then sets it to -1.
     */
    protected int programId;
    protected int positionLocation;
    protected int textureLocation;
    protected int texCoordLocation;
    protected float[] textureMatrix;

    public int outputWidth;
    public int outputHeight;

    protected SurfaceTexture surfaceTexture = null;
    /**
     * -1 means no texture is owned; destroy() deletes any other value.
     */
    protected int textureId = -1;

    protected boolean initialized;
    protected String vertexShader;
    protected String fragmentShader;

    /**
     * first is the framebuffer id, second its color texture; null when none exists.
     */
    protected Pair<Integer, Integer> framebuffer;

    protected BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * The order is fixed because the location lookups need the program id that createProgram()
     * returns.
     */
    public final void init() {
        programId = createProgram();
        initLocations();
        initialized = true;
    }

    /**
     * Subclasses override this to fetch their own uniforms and must call super first. The names
     * must match the shader's attribute and sampler names, or the locations come back as -1.
     */
    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        initialized = true;
    }

    protected int createProgram() {
        return GlUtils.loadProgram(vertexShader, fragmentShader);
    }

    public void destroy() {
        // Cleared first so that draw() returns early once the filter is destroyed.
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        releasePool();
    }

    public void setOutputSize(int newWidth, int newHeight) {
        Logger.i("PreviewFrame", "onOutputSizeChanged, o: [" + outputWidth + "x" + outputHeight
                + "], n: [" + newWidth + "x" + newHeight + "]");
        outputWidth = newWidth;
        outputHeight = newHeight;
        // Every call rebuilds the framebuffer, even when the size has not changed.
        initPool(newWidth, newHeight);
    }

    private void initPool(int newWidth, int newHeight) {
        // The old pair is deleted before a new one is generated, so at most one pair is alive.
        releasePool();
        int[] fb = new int[1];
        int[] textures = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glGenTextures(1, textures, 0);
        GlUtils.setupFrameBuffer(fb[0], textures[0], newWidth, newHeight);
        Logger.d("PreviewFrame", "initPool new textureId: %d, fbId: %d", textures[0], fb[0]);
        framebuffer = new Pair<>(fb[0], textures[0]);
    }

    private void releasePool() {
        if (framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer.first}, 0);
            GLES20.glDeleteTextures(1, new int[]{framebuffer.second}, 0);
        }
        framebuffer = null;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public abstract int process(CameraFrame frame, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer);

    /**
     * 供诸如OES等指定类型在draw时使用
     */
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void setTextureMatrix(float[] textureMatrix) {
        this.textureMatrix = textureMatrix;
    }

    protected void onPreDraw(int textureId) {

    }

    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // The program is made current before the check, so an uninitialized filter still switches
        // programs but draws nothing.
        GLES20.glUseProgram(programId);
        if (!initialized) {
            return;
        }
        // Rewinding matters because the attribute pointer reads from the buffer's current
        // position.
        vertexBuffer.position(0);

        // Two floats per vertex, tightly packed, so each buffer needs at least 8 floats for the 4
        // strip vertices.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // With -1 nothing is bound here, and unit 0 keeps whatever texture it already had.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }

        // Hook for subclass uniforms and extra textures, called after unit 0 is set up and before
        // drawing.
        onPreDraw(textureId);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinds on whichever unit is active now; after NV21Filter's onPreDraw that is unit 1.
        GlUtils.bindTexture(getTextureTarget(), 0);
    }
}
