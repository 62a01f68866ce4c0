/*
 * Keeps pending files in a list under this object's lock; getAll returns a copy, and delete drops
 * the given rows.
 */
package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending files, in memory.
 */
public class PendingFileStorage {
    private final List<PendingFile> files = new ArrayList<>();

    public synchronized void add(PendingFile file) {
        files.add(file);
    }

    /** A copy of the rows. */
    public synchronized List<PendingFile> getAll() {
        return new ArrayList<>(files);
    }

    /** Removes these rows (the files themselves are the caller's). */
    public synchronized void delete(List<PendingFile> list) {
        // removeAll matches by identity, since PendingFile keeps Object.equals, so pass the
        // objects got from getAll.
        files.removeAll(list);
    }
}
