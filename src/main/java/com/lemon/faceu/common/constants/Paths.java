/*
 * Builds every app folder path as a string when the class loads, from the external storage
 * directory and the public DCIM directory. Most paths are fixed finals nested under rootDir.
 * logDir and cameraPath are plain statics that launch code can reassign; cameraPath starts as the
 * Camera folder inside DCIM, joined with the platform separator. Nothing here creates the folders.
 */
package com.lemon.faceu.common.constants;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders. All but cameraPath and logDir sit under rootDir, the app's folder on external
 * storage; cameraPath (where photos and videos are saved) is the camera folder of DCIM until a
 * special camera path is found; logDir is set at launch to files/logs.
 */
public class Paths {
    /**
     * The package's own folder under Android/data on external storage, fixed when the class loads.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.cyvolin.selfieplus/files";

    /**
     * Sub-folders nest by concatenation: imageCacheDir is rootDir + "/cache/image".
     */
    public static final String cacheDir = rootDir + "/cache";
    public static final String imageCacheDir = cacheDir + "/image";
    public static final String videoCacheDir = cacheDir + "/video";
    public static final String tempDir = rootDir + "/temp";
    public static final String downloadDir = rootDir + "/download";
    public static final String filterDir = rootDir + "/filter";
    public static final String effectDir = rootDir + "/effect";
    public static final String scanDir = rootDir + "/scan";
    public static final String stickerDir = rootDir + "/sticker";
    public static final String musicDir = rootDir + "/music";
    public static final String audioDir = rootDir + "/audio";
    public static final String modelDir = rootDir + "/model";
    public static final String fontDir = rootDir + "/font";
    public static final String configDir = rootDir + "/config";
    public static final String crashDir = rootDir + "/crash";
    public static final String shareDir = rootDir + "/share";
    public static final String thumbDir = rootDir + "/thumb";
    /** Downloaded resource packages, one folder id_version each. */
    public static final String resourceDir = rootDir + "/resource";
    /** App data, backed up once to DATA_BACKUP_DIR. */
    public static final String DATA_DIR = rootDir + "/data";
    /**
     * Sits beside DATA_DIR rather than inside it, so a copy of the data folder never lands inside
     * its own source.
     */
    public static final String DATA_BACKUP_DIR = rootDir + "/data_backup";

    /** Where the log files go; set at launch. */
    public static String logDir = rootDir + "/logs";

    /** Where captured photos and videos are saved. */
    public static String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getPath() + File.separator + "Camera";
}
