/*
 * Removes a folder by its path string through FileHelper.deleteFile, the String counterpart of
 * CommonUtil.deleteFile.
 */
package com.lemon.faceu.common.util;

import com.lemon.faceu.sdk.utils.FileHelper;

/**
 * Folder helpers.
 */
public class DirUtil {

    /** Deletes the folder with everything in it; false when there was nothing to delete. */
    public static boolean removeDir(String path) {
        return FileHelper.deleteFile(path);
    }
}
