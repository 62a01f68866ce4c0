/*
 * Wraps the GLES 2.0 calls the camera renderer repeats: making the camera's external texture,
 * attaching a texture to a framebuffer, building shader programs, and uploading Y, VU and bitmap
 * data into 2D textures. Shader build failures are logged and returned as 0 rather than thrown, so
 * callers must check for 0. Most helpers unbind what they bind, but loadTexture leaves its texture
 * bound and the unpack alignment at 1 for the next upload.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * GL helpers. All of them need a current GL context on the calling thread.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    private GlUtils() {
    }

    /**
     * A new external (OES) texture for a SurfaceTexture.
     */
    public static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures allow only CLAMP_TO_EDGE wrapping, so both wrap modes are set to it.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbinding keeps later parameter calls on this target from changing the new texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return tex[0];
    }

    /**
     * An id of the current EGL context, or 0 when there is none.
     */
    public static long currentContextId() {
        // Any throwable, such as a linkage error where getNativeHandle is absent, becomes 0, the
        // same as having no context.
        try {
            EGLContext context = EGL14.eglGetCurrentContext();
            return context == null ? 0L : context.getNativeHandle();
        } catch (Throwable t) {
            return 0L;
        }
    }

    /**
     * Gives texture an RGBA store of width x height and attaches it as framebuffer's colour.
     */
    public static void setupFrameBuffer(int framebuffer, int texture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates the store without filling it, so the texture holds undefined pixels
        // until something draws into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // framebuffer must already be a name from glGenFramebuffers; the attachment is made while
        // it is bound.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Both bindings are reset to 0, so a caller must bind framebuffer again before drawing
        // into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private static void setTextureParams(int target) {
        // Linear filtering without mipmaps, together with clamped wrapping, keeps a texture of any
        // size complete under GLES 2.0.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Compiles and links a program; returns 0 when either shader or the link fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A failed vertex shader returns before the fragment shader is built.
        if (vs == 0) {
            return 0;
        }
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fs == 0) {
            // Only the vertex shader exists at this point, so only it is deleted.
            GLES20.glDeleteShader(vs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after the link only flags the shaders; GL frees them with the program, so
        // nothing is left over on success or failure.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        // 0 is never a valid program name, which is why it serves as the failure value.
        if (status[0] == 0) {
            Logger.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The log is read before the shader is deleted, because the log belongs to the shader.
            Logger.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void bindTexture(int target, int textureId) {
        GLES20.glBindTexture(target, textureId);
    }

    /**
     * Uploads a Y plane (one byte a pixel) as a LUMINANCE texture, into oldId when it is a texture
     * (-1 makes a new one). Returns the texture id.
     */
    public static int loadYTexture(ByteBuffer data, int width, int height, int oldId) {
        // For a w x h NV21 frame the Y plane is w x h texels.
        return loadTexture(data, width, height, oldId, GLES20.GL_LUMINANCE);
    }

    /**
     * Uploads an interleaved VU plane (two bytes a texel) as a LUMINANCE_ALPHA texture, so a
     * shader reads V in .r and U in .a.
     */
    public static int loadUvTexture(ByteBuffer data, int width, int height, int oldId) {
        // For a w x h NV21 frame this plane is w/2 x h/2 texels; V comes first in each pair, so V
        // lands in luminance and U in alpha.
        return loadTexture(data, width, height, oldId, GLES20.GL_LUMINANCE_ALPHA);
    }

    private static int loadTexture(ByteBuffer data, int width, int height, int oldId, int format) {
        int id = oldId;
        boolean created = false;
        // Only -1 creates a texture; any other value, 0 included, is uploaded into as given.
        if (id == -1) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            id = tex[0];
            created = true;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        // Rows here are tightly packed: a 182-pixel Y row is 182 bytes, but the default alignment
        // of 4 would expect 184 and skew every row. The setting stays at 1 for later uploads.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (created) {
            setTextureParams(GLES20.GL_TEXTURE_2D);
            // A new texture takes its size from this first upload.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            // Later uploads replace pixels in place and must fit the size the texture was created
            // with; a larger frame needs a new texture, made by passing -1.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        }
        // The texture is still bound to GL_TEXTURE_2D on return.
        return id;
    }

    /**
     * Uploads a bitmap into a new 2D texture and returns its id.
     */
    public static int loadBitmapTexture(Bitmap bitmap) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        // GLUtils takes the format and type from the bitmap, and GL copies the pixels, so the
        // caller may recycle the bitmap afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }
}
