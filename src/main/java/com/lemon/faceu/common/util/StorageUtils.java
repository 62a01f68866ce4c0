/*
 * Answers where files go: the data folder from Paths, a vendor camera folder found by probing the
 * public DCIM folder, and a process-wide, insertion-ordered set of folders registered for media
 * scanning. The set is guarded by the class lock. Readers get an unmodifiable copy, so later
 * registrations do not change a set already handed out.
 */
package com.lemon.faceu.common.util;

import android.content.Context;
import android.os.Environment;

import com.lemon.faceu.common.constants.Paths;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Storage folders: the data folder, the device's own camera folder, and the folders whose new
 * files the media scanner is told of.
 */
public class StorageUtils {
    /** DCIM folders some devices keep their camera pictures in instead of DCIM/Camera. */
    private static final String[] VENDOR_CAMERA_DIRS = {"100ANDRO", "100MEDIA"};
    private static final Set<String> scanDirs = new LinkedHashSet<>();

    public static String getDataDir() {
        return Paths.DATA_DIR;
    }

    /**
     * The device's own camera folder under DCIM when it has one other than DCIM/Camera
     * (such as DCIM/100ANDRO), else "".
     */
    public static String getSpecialCameraPath(Context context) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // When DCIM/Camera exists, that standard folder wins and no vendor folder is looked for. A
        // missing DCIM also gives empty text.
        if (dcim == null || new File(dcim, "Camera").isDirectory()) {
            return "";
        }
        // Names are tried in array order and the first existing folder is returned, so when both
        // exist 100ANDRO wins.
        for (String name : VENDOR_CAMERA_DIRS) {
            File dir = new File(dcim, name);
            if (dir.isDirectory()) {
                return dir.getPath();
            }
        }
        return "";
    }

    /** Adds a folder whose new files the media scanner is told of. */
    public static synchronized void registerScanDir(String dir) {
        if (dir != null) {
            // Being a set, a folder registered twice is kept once, at its first position.
            scanDirs.add(dir);
        }
    }

    public static synchronized Set<String> getScanDirs() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(scanDirs));
    }
}
