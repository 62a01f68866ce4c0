/*
 * Builds an IFaceDetector.DetectConfig from a Java properties file. It starts from a default
 * config and returns it unchanged for an empty path, a path that is not a file, or a read error;
 * otherwise it copies each listed flag and handActions from the file. A key missing from the file
 * sets its field to false, or handActions to 0, whatever the default config held.
 */
package com.lm.camerabase.utils;

import com.lm.camerabase.detect.IFaceDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a detector config file of key=value lines (keys are the DetectConfig field names, e.g.
 * fixedDirection=true, handActions=2048). A missing or unreadable file gives the default config.
 */
public class ConfigLoader {
    private static final String TAG = "ConfigLoader";

    private ConfigLoader() {
    }

    public static IFaceDetector.DetectConfig load(String path) {
        IFaceDetector.DetectConfig config = new IFaceDetector.DetectConfig();
        // A null or empty path means no file was asked for, so nothing is logged.
        if (path == null || path.isEmpty()) {
            return config;
        }
        File file = new File(path);
        if (!file.isFile()) {
            Logger.w(TAG, "no detect config at " + path);
            return config;
        }
        Properties p = new Properties();
        // try-with-resources closes the stream on both paths. A read that fails partway returns
        // pure defaults, with none of the keys read so far.
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            Logger.e(TAG, "cannot read detect config " + path, e);
            return config;
        }
        config.fixedDirection = bool(p, "fixedDirection");
        config.copySampleImage = bool(p, "copySampleImage");
        config.enablePortrait = bool(p, "enablePortrait");
        config.enableExtraProcess = bool(p, "enableExtraProcess");
        config.enableFaceExtra = bool(p, "enableFaceExtra");
        config.enableIris = bool(p, "enableIris");
        config.enableHair = bool(p, "enableHair");
        config.enableHand = bool(p, "enableHand");
        config.handOption = bool(p, "handOption");
        config.enableFaceAttribute = bool(p, "enableFaceAttribute");
        config.enableSky = bool(p, "enableSky");
        config.enableCatFace = bool(p, "enableCatFace");
        config.enableMug = bool(p, "enableMug");
        config.enableSlam = bool(p, "enableSlam");
        config.enableSkeleton = bool(p, "enableSkeleton");
        try {
            // Integer.decode takes decimal, 0x or # hex and leading-zero octal, so 0x800 gives
            // 2048 and 010 gives 8; a bad value is logged and the default is kept.
            config.handActions = Integer.decode(p.getProperty("handActions", "0").trim());
        } catch (NumberFormatException e) {
            Logger.w(TAG, "bad handActions in " + path);
        }
        return config;
    }

    private static boolean bool(Properties p, String key) {
        // parseBoolean is true only for "true" in any case, so yes, 1 or a typo all read as false.
        return Boolean.parseBoolean(p.getProperty(key, "false").trim());
    }
}
