package com.lemon.faceu.sdk.utils;

import java.io.File;

/**
 * File deletion that takes null and missing paths.
 */
public class FileHelper {

    /** Deletes the file, or the folder with everything in it; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
