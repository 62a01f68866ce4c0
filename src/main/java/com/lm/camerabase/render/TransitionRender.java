/*
 * Cross-fades two textures with one GL draw. The texture of an owned FuCamFBO is sampled on unit
 * 0, and the texture passed to draw is sampled on unit 1. The shader mixes them by factor: 0 shows
 * only the FBO texture and 1 only the passed one. init compiles the program on the current
 * context, draw uploads the current factor each time, and destroy deletes the program and also
 * destroys the owned FBO.
 */
package com.lm.camerabase.render;

import android.opengl.GLES20;

import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.fbo.FuCamFBO;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.GlUtils;

import java.nio.FloatBuffer;

public class TransitionRender implements FrameFilter {
    protected boolean initialized;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int srcTextureLocation;
    protected int dstTextureLocation;
    protected int factorLocation;

    /**
     * Read once from the FBO at construction, so the FBO should be initialized first;
     * reinitializing it later does not update this value.
     */
    protected int textureId = -1;
    /**
     * Mix weight for the two textures: 0.25 gives 75% of the FBO texture and 25% of the passed
     * texture.
     */
    protected float factor = 0f;

    protected String vertexShaderSource;
    protected String fragmentShaderSource;
    /**
     * Owned by this render and destroyed in destroy.
     */
    private FuCamFBO fbo;

    protected int programId;
    public int width, height;

    private long glContextId;

    private TransitionRender(String vertexShader, String fragmentShader) {
        vertexShaderSource = vertexShader;
        fragmentShaderSource = fragmentShader;
    }

    /**
     * The FBO must not be null, because its texture id is read here. Unlike BasicFrameRender, the
     * vertex shader applies no texture transform.
     */
    public TransitionRender(FuCamFBO fbo) {
        this(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",


                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D srcTexture;\n" +
                        "uniform sampler2D dstTexture;\n" +
                        "uniform highp float factor; \n" +
                        "void main()\n" +
                        "{\n" +
                        "     vec4 srcColor = texture2D(srcTexture, textureCoordinate);\n" +
                        "     vec4 dstColor = texture2D(dstTexture, textureCoordinate);\n" +
                        "     gl_FragColor = mix(srcColor, dstColor, factor);\n" +
                        "}");
        this.fbo = fbo;
        textureId = fbo.getTextureId();
    }


    @Override
    public void setFramebuffer(int outputFbo) {

    }

    @Override
    public void init() {
        // Needs a current GL context; a uniform name missing from the shader gives a location of
        // -1.
        glContextId = GlUtils.currentContextId();
        programId = GlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        srcTextureLocation = GLES20.glGetUniformLocation(programId, "srcTexture");
        dstTextureLocation = GLES20.glGetUniformLocation(programId, "dstTexture");
        factorLocation = GLES20.glGetUniformLocation(programId, "factor");
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setFrame(Frame frame, int inputTexId, int inputFbo) {

    }

    @Override
    public void setLabel(String label) {

    }


    protected void onDrawBefore(int srcFrameBufferId, int srcTextureId,FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {

    }

    @Override
    public void draw(int srcFrameBufferId, int dstTextureId, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {


        if (initialized) {
            if (srcFrameBufferId > 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, srcFrameBufferId);
            }

            GLES20.glUseProgram(programId);
            onDrawBefore(srcFrameBufferId, dstTextureId, positionBuffer, texCoordBuffer);
            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            // The FBO texture goes on unit 0 and the passed texture on unit 1, matching the
            // sampler values set for srcTexture and dstTexture.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(srcTextureLocation, 0);
            }
            if (dstTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, dstTextureId);
                GLES20.glUniform1i(dstTextureLocation, 1);

            }

            // Uploaded on every draw, so a setFactor call takes effect on the next frame.
            GLES20.glUniform1f(factorLocation, factor);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);

            onDrawAfter(srcFrameBufferId, dstTextureId, positionBuffer, texCoordBuffer);
        }
    }

    /**
     * Not clamped. GLSL mix extrapolates beyond the range, so 1.5 gives 1.5 × passed texture − 0.5
     * × FBO texture.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    protected void onDrawAfter(int srcFrameBufferId, int dstTextureId,FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void prepare() {

    }

    @Override
    public void destroy() {
        // Later draw calls become no-ops. The programId check and the nulled FBO make a second
        // destroy delete nothing.
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        if (GlUtils.currentContextId() != glContextId) {
            Logger.e("TransitionAnimationRender", "destroy filter on diff context " + this);
        }

        // Destroying the FBO issues GL deletes, so this method must also run on the GL context.
        if (fbo != null) {
            fbo.destroy();
            fbo = null;
        }

    }

}
