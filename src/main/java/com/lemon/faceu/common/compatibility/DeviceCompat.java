/*
 * Loads the device compatibility config from a JSON file in the app's files folder into the shared
 * CompatConfig. updateCompat reads the whole file, parses it and hands it to apply. apply resets
 * every field to its default, then copies the keys present, including the selfInstall value that
 * Compatibility keeps. Both methods are synchronized on the class, so a read and an apply never
 * interleave.
 */
package com.lemon.faceu.common.compatibility;

import android.content.Context;

import com.lemon.faceu.common.core.GlobalEnv;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The compatibility config of this device. updateCompat() (re)reads the config the server sent
 * for this device, kept as COMPAT_FILE in the app's files folder; without one the defaults stay.
 */
public final class DeviceCompat {

    public static final String COMPAT_FILE = "device_compat.json";

    public static final CompatConfig config = new CompatConfig();
    /**
     * The same object as CompatConfig.cameraCompat, so writes through this field show in
     * config.cameraCompat too.
     */
    public static final CameraCompatConfig cameraCompat = CompatConfig.cameraCompat;

    /**
     * Set only after a file was parsed and applied; nothing shown sets it back to 0.
     */
    private static volatile int status = 0;

    private DeviceCompat() {
    }

    /** 0 until a config was read, 1 after. */
    public static int getStatus() {
        return status;
    }

    public static synchronized void updateCompat() {
        Context context = GlobalEnv.getInstance().getContext();
        if (context == null) {
            return;
        }
        File f = new File(context.getFilesDir(), COMPAT_FILE);
        // A missing file, or a folder with that name, keeps the current config and status.
        if (!f.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(f);
            byte[] data;
            try {
                // The buffer is sized to the file, and the loop keeps reading because a single
                // read may return fewer bytes than asked for.
                data = new byte[(int) f.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            apply(new JSONObject(new String(data, "UTF-8")));
            // Reached only when parsing succeeded, so status 1 means a file's config is in force.
            status = 1;
        } catch (Exception e) {
            // A broken file leaves the previous config in force.
        }
    }

    /** Sets the config from its JSON form; keys not given take their defaults. */
    public static synchronized void apply(JSONObject json) {
        // Reset first, so a key missing from this file takes its default instead of the value from
        // an earlier file.
        config.reset();
        // After reset, the fallbacks are the defaults: {"renderMode":2} gives renderMode 2, with
        // renderEnable true and fpsRangeIndex -1.
        config.renderEnable = json.optBoolean("renderEnable", config.renderEnable);
        config.renderMode = json.optInt("renderMode", config.renderMode);
        config.disablePreviewMode = json.optBoolean("disablePreviewMode", false);
        readSize(json.optJSONObject("frontPreviewSize"), config.frontPreviewSize);
        readSize(json.optJSONObject("backPreviewSize"), config.backPreviewSize);
        config.fpsRangeIndex = json.optInt("fpsRangeIndex", config.fpsRangeIndex);
        config.pictureSizeTarget = json.optInt("pictureSizeTarget", config.pictureSizeTarget);
        config.frontZsl = json.optBoolean("frontZsl", false);
        config.backZsl = json.optBoolean("backZsl", false);
        // An absent selfInstall key sets the status back to 1.
        Compatibility.setStatus(json.optInt("selfInstall", 1));
        JSONObject camera = json.optJSONObject("camera");
        // Without a camera object, these fields keep the zeros that reset left.
        if (camera != null) {
            cameraCompat.sceneType = camera.optInt("sceneType", 0);
            cameraCompat.hdPreview = camera.optBoolean("hdPreview", false);
            cameraCompat.hqCaptureSupport = camera.optInt("hqCaptureSupport", 0);
        }
        JSONObject beauty = json.optJSONObject("beauty");
        if (beauty != null) {
            CompatConfig.beautyCompat.highComplexion = beauty.optBoolean("highComplexion", false);
            CompatConfig.beautyCompat.complexionLevel = (float) beauty.optDouble("complexionLevel", 0);
        }
    }

    /**
     * A missing size object leaves the forced size off, as reset left it.
     */
    private static void readSize(JSONObject json, CompatConfig.PreviewSizeConfig size) {
        if (json != null) {
            size.enable = json.optBoolean("enable", false);
            size.width = json.optInt("width", 0);
            size.height = json.optInt("height", 0);
        }
    }
}
