/*
 * Keeps image messages in a list guarded by this object's lock; reads get a copy, so callers can
 * iterate while others add or delete.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.message.ImageMsgInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's image messages, in memory.
 */
public class ImageMsgStorage {
    private final List<ImageMsgInfo> messages = new ArrayList<>();

    public synchronized void add(ImageMsgInfo info) {
        // Null and duplicate rows are kept as given.
        messages.add(info);
    }

    /** A copy of the rows. */
    public synchronized List<ImageMsgInfo> getImageMsgList() {
        return new ArrayList<>(messages);
    }

    /** Removes the row of this local id; false when there is none. */
    public synchronized boolean deleteById(long localId) {
        // Only the first row with the id is removed; later duplicates stay.
        for (Iterator<ImageMsgInfo> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().getLocalId() == localId) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
