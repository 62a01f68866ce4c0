/*
 * Holds two immutable paths set once in the constructor; it does not override equals, so two
 * objects with the same paths are different rows to PendingFileStorage.
 */
package com.lemon.faceu.common.storage;

/**
 * A file left half-made (an upload or a capture that didn't finish): its path and a second
 * path that goes with it (a thumbnail, a part file), either may be null.
 */
public class PendingFile {
    private final String path;
    private final String extraPath;

    public PendingFile(String path, String extraPath) {
        this.path = path;
        this.extraPath = extraPath;
    }

    public String getPath() {
        return path;
    }

    public String getExtraPath() {
        return extraPath;
    }
}
