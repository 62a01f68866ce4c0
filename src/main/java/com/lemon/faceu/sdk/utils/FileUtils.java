package com.lemon.faceu.sdk.utils;

import java.io.File;

/**
 * Folder preparation and text checks for paths.
 */
public class FileUtils {

    /** Makes the folder (and its parents) if it isn't there; false when it can't be made. */
    public static boolean prepareDir(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
