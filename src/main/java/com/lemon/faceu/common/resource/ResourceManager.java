/*
 * Prepares the resource folder and hands out one shared Provider that maps a resource name to a
 * file in Paths.resourceDir.
 */
package com.lemon.faceu.common.resource;

import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.sdk.utils.FileUtils;

import java.io.File;

/**
 * The downloaded resource packages, in Paths.resourceDir. Its provider finds a resource's file
 * there by name, for the filter renderer.
 */
public class ResourceManager {

    /** Gives the path of a resource by its name, or null when it is not there. */
    public interface Provider {
        String getPath(String name);
    }

    private static final Provider provider = new Provider() {
        @Override
        public String getPath(String name) {
            File file = new File(Paths.resourceDir, name);
            // The file is checked on every call, so a file added or removed later is seen; a
            // missing file gives null, not a path.
            return file.exists() ? file.getPath() : null;
        }
    };

    public static void init() {
        FileUtils.prepareDir(Paths.resourceDir);
    }

    public static Provider getProvider() {
        return provider;
    }
}
