/*
 * Keeps upload records in memory by id, in insertion order, and every method takes this object's
 * lock. add hands out rising ids, setStatus and resetPendingStatus move records between the
 * STATUS_* values, and queryIdsByStatus lists the ids with a given status for a retry pass.
 */
package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's log-upload records, in memory: each has an id, the file it uploads and a status
 * (STATUS_* below).
 */
public class LogStorage {
    public static final int STATUS_DONE = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_PENDING = 2;

    /** One log upload. */
    public static class LogRecord {
        public long id;
        public String path;
        public int status;

        public LogRecord(long id, String path, int status) {
            this.id = id;
            this.path = path;
            this.status = status;
        }
    }

    private final Map<Long, LogRecord> records = new LinkedHashMap<>();
    /**
     * Ids start at 1 and are not reused, even after delete.
     */
    private long nextId = 1;

    /** Adds a record for this file with this status and returns its id. */
    public synchronized long add(String path, int status) {
        // Post-increment: the first add returns 1 and leaves nextId at 2.
        long id = nextId++;
        records.put(id, new LogRecord(id, path, status));
        return id;
    }

    public synchronized void setStatus(long id, int status) {
        LogRecord record = records.get(id);
        // An unknown id is ignored.
        if (record != null) {
            record.status = status;
        }
    }

    /** The record, or null when the id is not stored. */
    public synchronized LogRecord query(long id) {
        // Returns the stored object itself, not a copy.
        return records.get(id);
    }

    public synchronized void delete(long id) {
        records.remove(id);
    }

    /** The ids of the records with this status, oldest first. */
    public synchronized List<Long> queryIdsByStatus(int status) {
        // The LinkedHashMap's insertion order gives oldest first; no match gives an empty list.
        List<Long> ids = new ArrayList<>();
        for (LogRecord record : records.values()) {
            if (record.status == status) {
                ids.add(record.id);
            }
        }
        return ids;
    }

    /** Marks the uploads left pending (by a process that ended) as failed, so they are retried. */
    public synchronized void resetPendingStatus() {
        for (LogRecord record : records.values()) {
            if (record.status == STATUS_PENDING) {
                // Records that are already DONE or FAILED are left as they are.
                record.status = STATUS_FAILED;
            }
        }
    }
}
