/*
 * Converts NV21 camera frames to RGB inside the filter's framebuffer. process() splits each frame
 * into a full-size luma plane and the chroma bytes that follow it, uploads them as two textures,
 * and draws them with a shader that reads luma on unit 0 and chroma on unit 1. The texture matrix
 * is the crop matrix times the orientation matrix. The orientation part follows rotation and
 * camera facing, the crop part follows input and output sizes, and the product is recomputed only
 * when one of them changes. Output is the upright frame size, and the result is the framebuffer's
 * texture id, or -1 when the frame has no pixels.
 */
package com.lm.gl.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.fbo.CameraConfig;
import com.lm.camerabase.frame.CameraFrame;
import com.lm.camerabase.frame.YuvBuffer;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class NV21Filter extends BaseFilter {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "\n" +
            "varying mediump vec2 vTextureCoord;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vTextureCoord = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}\n";

    /**
     * U comes from the chroma texture's alpha channel and V from its red channel, both centred by
     * subtracting 0.5, then mixed with luma using fixed YUV-to-RGB coefficients.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D uVUTexture;\n" +
            "void main() {\n" +
            "    float y, u, v, r, g, b;\n" +
            "    y = texture2D(inputImageTexture, vTextureCoord).r;\n" +
            "    u = texture2D(uVUTexture, vTextureCoord).a - 0.5;\n" +
            "    v = texture2D(uVUTexture, vTextureCoord).r - 0.5;\n" +
            "    r = y + 1.370705 * v;\n" +
            "    g = y - 0.337633 * u - 0.698001 * v;\n" +
            "    b = y + 1.732446 * u;\n" +
            "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}\n";

    /**
     * Uniform locations filled in initLocations(), on top of the ones the base class looks up.
     */
    private int transformLocation;
    private int uvTextureLocation;

    /**
     * Holds a copy of the chroma bytes; it is reallocated only when their count changes.
     */
    private ByteBuffer uvBuffer = null;

    /**
     * -1 means not created yet; the current ids are passed back to the GlUtils loaders on every
     * frame.
     */
    private int yTextureId = -1;
    private int uvTextureId = -1;

    private float[] orientationMatrix = new float[16];
    private float[] cropMatrix = new float[16];
    private float[] finalMatrix = new float[16]; // = cropMatrix * orientationMatrix

    private boolean isFrontCamera = true;
    /**
     * A lastWidth of 0 marks that no frame has been processed yet, which forces the first matrix
     * rebuild.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int lastOutputWidth = 0;
    private int lastOutputHeight = 0;

    public NV21Filter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // Seeded from the config; the first frame rebuilds the matrix with its own rotation.
        isFrontCamera = CameraConfig.getInstance().isFrontCamera();
        int cameraId = CameraConfig.getInstance().getCameraId();
        updateMatrix(isFrontCamera, cameraId);
        Matrix.setIdentityM(cropMatrix, 0);
        // cropMatrix is identity here, so finalMatrix equals orientationMatrix until process()
        // runs.
        System.arraycopy(orientationMatrix, 0, finalMatrix, 0, finalMatrix.length);
    }

    @Override
    public void  initLocations() {
        super.initLocations();
        transformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
        uvTextureLocation = GLES20.glGetUniformLocation(programId, "uVUTexture");
    }

    @Override
    protected void onPreDraw(int textureId) {
        super.onPreDraw(textureId);

        // 为了纹理正确显示，设置diff矩阵（旋转、偏移、镜像等）
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, textureMatrix, 0);

        // Unit 1 is bound only once a chroma texture has been uploaded.
        if (uvTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GlUtils.bindTexture(getTextureTarget(), uvTextureId);
            GLES20.glUniform1i(uvTextureLocation, 1);
        }
    }

    @Override
    public int process(CameraFrame frame, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        boolean matrixChanged = false;
        boolean sizeChanged = false;
        boolean outputChanged = false;
        YuvBuffer.Data yuvFrame = frame.getYuvData();

        int width, height;
        boolean frontCamera;
        int orientation;

        if (!frame.hasPixels()) {
            // The frame is recycled before returning -1, so it is released on this path too.
            frame.recycle();
            Logger.e("NV21Frame", "update yuv texture pixs is null.");
            return -1;
        }

        width = yuvFrame.width;
        height = yuvFrame.height;
        frontCamera = yuvFrame.frontCamera;
        orientation = yuvFrame.rotation;

        ByteBuffer yuv = yuvFrame.data;

        // size of the frame once it is turned upright
        int rotatedWidth, rotatedHeight;
        // e.g. a 1280x720 frame with rotation 90 gives a 720x1280 output; rotation 0 or 180 keeps
        // 1280x720.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = height;
            rotatedHeight = width;
        } else {
            rotatedWidth = width;
            rotatedHeight = height;
        }

        // The texture matrix is rebuilt on the first frame and when the facing flips. A change in
        // rotation alone leaves it as it is.
        if (frontCamera != isFrontCamera || lastWidth == 0) {
            isFrontCamera = frontCamera;
            updateMatrix(frontCamera, orientation);
            matrixChanged = true;
        }

        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            sizeChanged = true;
        }
        // outputWidth can also be changed by a setOutputSize call from outside, and any mismatch
        // with the last recorded size triggers a rebuild.
        if (lastOutputWidth != outputWidth || lastOutputHeight != outputHeight) {
            outputChanged = true;
        }

        if (sizeChanged || outputChanged) {
            // the source textures only depend on the input size
            if (sizeChanged) {
                deleteTextures();
            }
            // The framebuffer is sized to the upright frame, so after this call the output size
            // always equals the rotated input size.
            setOutputSize(rotatedWidth, rotatedHeight);
            lastOutputWidth = outputWidth;
            lastOutputHeight = outputHeight;
            // The crop takes the unrotated input size. For 1280x720 at rotation 90, the output is
            // 720x1280 and the crop comes out as identity.
            updateCropMatrix(width, height, lastOutputWidth, lastOutputHeight);
            matrixChanged = true;
        }


        if (matrixChanged) {
            // final = crop × orientation, so the orientation is applied to a texture coordinate
            // first and the crop after it.
            Matrix.multiplyMM(finalMatrix, 0, cropMatrix, 0, orientationMatrix, 0);
        }
        setTextureMatrix(finalMatrix);
        // In NV21 the luma plane is width*height bytes, followed by the chroma. For 1280x720 that
        // is 921600 luma bytes, and a 1382400-byte buffer leaves 460800 chroma bytes.
        int positionUV = width * height;
        int capacityUV = yuv.capacity() - positionUV;
        if (uvBuffer == null || uvBuffer.capacity() != capacityUV) {
            uvBuffer = ByteBuffer.allocate(capacityUV);
        }
        uvBuffer.clear();
        // array() needs a buffer backed by an accessible array; the copy reads straight from it,
        // starting at the end of the luma plane.
        uvBuffer.put(yuv.array(), positionUV, capacityUV);
        yuv.position(0);
        yTextureId = GlUtils.loadYTexture(yuv, width, height, yTextureId);
        frame.needUpdate = false;
        // Recycled only after the chroma copy and the luma upload, which are the last reads of
        // yuv.
        frame.recycle();


        if (uvBuffer != null) {
            uvBuffer.position(0);
            // The chroma texture is half the size in both directions, e.g. 640x360 for a 1280x720
            // frame.
            uvTextureId = GlUtils.loadUvTexture(uvBuffer, width / 2, height / 2, uvTextureId);
        }
        // Matches the framebuffer's size set by setOutputSize above.
        GLES20.glViewport(0, 0, rotatedWidth, rotatedHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.first);
        draw(yTextureId, vertexBuffer, texCoordBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Returns the color texture of the framebuffer that was just drawn into.
        return framebuffer.second;
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy() frees the program and framebuffer; the two plane textures are owned
        // here, so they are freed separately.
        deleteTextures();
    }

    private void updateMatrix(boolean isFrontCamera, int cameraOrientation) {
        // Built around the texture centre: move the centre to the origin, rotate by the given
        // degrees about z, and mirror x for the back camera (isFrontCamera false) rather than the
        // front.
        Matrix.setIdentityM(orientationMatrix, 0);
        Matrix.translateM(orientationMatrix, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(orientationMatrix, 0, cameraOrientation, 0.0f, 0.0f, 1.0f);
        if (isFrontCamera == false) {
            Matrix.scaleM(orientationMatrix, 0, -1.0f, 1.0f, 1.0f);
        }

        Matrix.translateM(orientationMatrix, 0, -0.5f, -0.5f, 0.0f);
    }

    /**
     * image[inWidth x inHeight]
     * surface[outWidth x outHeight]
     * new_image[neww x newh] = image * scale
     * new_image 居中于surface
     */
    private void updateCropMatrix(int inWidth, int inHeight, int outWidth, int outHeight) {
        float scaleX, scaleY;
        int neww, newh;

        // Output height/width is compared with input width/height because the unrotated input's
        // width lies along the output's height.
        if (1.0f * outHeight / outWidth > 1.0f * inWidth / inHeight) {
            // Case one: the scaled image fills the output height and overflows its width. The else
            // branch fills the width and overflows the height.
            newh = outHeight;
            neww = (int) (1.0f * inHeight * newh / inWidth);
        } else {
            neww = outWidth;
            newh = (int) (1.0f * inWidth * neww / inHeight);
        }

        // Scales of at most 1 shrink the sampled range, and the offsets centre it. For a 1280x720
        // frame at rotation 0 (output 1280x720), 0.5625 is not above 1.778, so neww=1280,
        // newh=2275, scaleX=1, scaleY≈0.316, dx=0 and dy≈0.342.
        scaleX = outWidth / (float) neww;
        scaleY = outHeight / (float) newh;
        float dx = (1.0f - scaleX) / 2.0f;
        float dy = (1.0f - scaleY) / 2.0f;

        Matrix.setIdentityM(cropMatrix, 0);

        // The Y scale and offset go on the texture's x axis and the X ones on its y axis, matching
        // the width/height swap in the comparison. In the example above, texture x is narrowed to
        // about 0.342–0.658.
        Matrix.translateM(cropMatrix, 0, dy, dx, 0.0f);
        Matrix.scaleM(cropMatrix, 0, scaleY, scaleX, 1.0f);
    }

    private void deleteTextures() {
        // Resetting the ids to -1 makes the next upload create fresh textures, and makes onPreDraw
        // skip unit 1 until then.
        if (yTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{yTextureId}, 0);
            yTextureId = -1;
        }
        if (uvTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{uvTextureId}, 0);
            uvTextureId = -1;
        }
    }
}
