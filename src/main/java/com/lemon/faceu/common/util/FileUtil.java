/*
 * Creates a file, making its parent folders first, and returns null rather than throwing when any
 * step fails.
 */
package com.lemon.faceu.common.util;

import java.io.File;
import java.io.IOException;

/**
 * File creation.
 */
public class FileUtil {

    /**
     * Creates the folder if needed and a new empty file in it: with this name, or, when the name
     * is empty, a new name made from the time (unique in the folder). Returns null when it can't.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        // A path that exists as a plain file is not a directory and mkdirs fails on it, so the
        // method returns null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file;
        if (name == null || name.isEmpty()) {
            long stamp = System.currentTimeMillis();
            file = new File(folder, String.valueOf(stamp));
            // Counts the millisecond stamp up until the name is free: if 1000 and 1001 exist and
            // the clock reads 1000, the new file is named 1002.
            while (file.exists()) {
                stamp++;
                file = new File(folder, String.valueOf(stamp));
            }
        } else {
            file = new File(folder, name);
        }
        try {
            // A named file that already exists is returned as it is, with its content untouched.
            // createNewFile returns false only when the file appeared after the exists check.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
