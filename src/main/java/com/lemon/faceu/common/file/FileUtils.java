/*
 * Path-based file helpers over java.io: existence and MD5 checks, deletion handed to FileHelper,
 * and a recursive copy. copyFile checks its paths and hands Files to copy, which walks folders
 * depth first and streams each file in 8 KB blocks; getFileMd5 streams the same way into a
 * MessageDigest. Failures come back as false or null rather than as exceptions.
 */
package com.lemon.faceu.common.file;

import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files by path: exists, delete, copy (a folder with all in it), MD5.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        // A null path counts as missing instead of making the File constructor throw.
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return FileHelper.deleteFile(path);
    }

    /** Copies the file, or the folder with all in it, to the target; false when something failed. */
    public static boolean copyFile(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        return copy(new File(from), new File(to));
    }

    private static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            // An existing target folder is reused; otherwise it and any missing parents are made,
            // and if that fails the whole copy fails.
            if (!to.isDirectory() && !to.mkdirs()) {
                return false;
            }
            boolean ok = true;
            File[] children = from.listFiles();
            // listFiles gives null when the folder can't be listed; that case is treated as an
            // empty, successful copy.
            if (children != null) {
                for (File child : children) {
                    // The AND keeps going after a failed child, so every child is tried and one
                    // failure makes the result false.
                    ok &= copy(child, new File(to, child.getName()));
                }
            }
            return ok;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // The mkdirs result is not checked; if the folder can't be made, opening the output
            // stream throws and false is returned.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams go through closeQuietly on every path, including when opening the
            // output failed after the input was opened.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /** The MD5 of the file as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMd5(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff; the
                // 16 digest bytes give 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
