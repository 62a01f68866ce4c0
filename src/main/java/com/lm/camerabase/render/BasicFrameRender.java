/*
 * Draws a textured quad with a shader program whose vertex stage multiplies each texture
 * coordinate by a 4x4 transform. The default shaders pass the position through and sample
 * inputImageTexture. init compiles the program on the current GL context and looks up its
 * locations. draw does nothing until init has run; it binds the target framebuffer, feeds the
 * vertex buffers and source texture, and calls the onDrawBefore and onDrawAfter hooks that
 * subclasses override. destroy deletes the program and logs if the GL context differs from the one
 * used at init.
 */
package com.lm.camerabase.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.GlUtils;

import java.nio.FloatBuffer;

public class BasicFrameRender implements FrameFilter {
    protected boolean initialized;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    protected int transformLocation;
    protected String vertexShaderSource;
    protected String fragmentShaderSource;
    /**
     * Applied to texture coordinates only. It is the identity by default, so coordinates pass
     * through unchanged.
     */
    protected float[] transformMatrix;
    protected int programId;
    public int width, height;

    /**
     * Recorded in init and compared in destroy to detect deletion on another context.
     */
    private long glContextId;

    public BasicFrameRender(String vertexShader, String fragmentShader) {
        vertexShaderSource = vertexShader;
        fragmentShaderSource = fragmentShader;
        transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public BasicFrameRender() {
        this(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "}",


                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");

    }

    /**
     * Copies the first 16 floats of the matrix, and ignores any extra. A null or shorter array is
     * logged and the identity matrix is kept.
     */
    public BasicFrameRender(float[] matrix) {
        this (
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "}",


                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}"

        );
        if (matrix != null && matrix.length >= 16) {
            System.arraycopy(matrix, 0, transformMatrix, 0, 16);
        } else {
            Log.e("NormalFuCamFrameRender", "apply matrix argument error.");
        }
    }

    /**
     * No-op; draw binds its first argument as the render target instead.
     */
    @Override
    public void setFramebuffer(int outputFbo) {

    }

    @Override
    public void init() {
        // Needs a current GL context on the calling thread. A name missing from the shaders gives
        // a location of -1.
        glContextId = GlUtils.currentContextId();
        programId = GlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only stores the size; draw sets no viewport from it.
     */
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
    public void draw(int srcFrameBufferId, int srcTextureId, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {


        if (initialized) {
            // Only a positive id is bound. 0 or a negative id leaves whatever framebuffer is
            // already bound.
            if (srcFrameBufferId > 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, srcFrameBufferId);
            }

            GLES20.glUseProgram(programId);
            // Runs after the program is in use, so a subclass can set its own uniforms here.
            onDrawBefore(srcFrameBufferId, srcTextureId, positionBuffer, texCoordBuffer);
            // Both buffers are rewound and read as 2 floats per vertex for a 4-vertex triangle
            // strip, so each must hold at least 8 floats.
            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            // -1 skips binding, so the shader samples whatever texture is already on unit 0.
            if (srcTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
                GLES20.glUniform1i(textureLocation, 0);
            }

            GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            // The program and framebuffer stay bound after the draw; only the texture binding is
            // cleared.
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);

            onDrawAfter(srcFrameBufferId, srcTextureId, positionBuffer, texCoordBuffer);
        }
    }

    protected void onDrawAfter(int srcFrameBufferId, int srcTextureId,FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {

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
        // Cleared first so later draw calls become no-ops. programId is reset to -1 so a second
        // destroy skips the delete.
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        if (GlUtils.currentContextId() != glContextId) {
            Logger.e("NormalFuCamFrameRender", "destroy filter on diff context " + this);
        }

    }

}
