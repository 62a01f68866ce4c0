/*
 * Holds a resource package's id and version, fixed at construction, and a status that is one of
 * the two STATUS_* values; only getters are offered.
 */
package com.lemon.faceu.common.storage;

/**
 * A downloaded resource package: id, version and status (0: no longer used, so its folder
 * RESOURCE_PATH/id_version may go; 1: in use).
 */
public class ResourceInfo {
    public static final int STATUS_UNUSED = 0;
    public static final int STATUS_IN_USE = 1;

    private final long id;
    private final int version;
    private int status;

    public ResourceInfo(long id, int version, int status) {
        this.id = id;
        this.version = version;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }
}
