/*
 * A plain holder for a user row's uid and resource url; UserStorage.updateUser uses the uid to
 * pick the row and copies the url only when it is non-null.
 */
package com.lemon.faceu.common.data;

/**
 * One row of the user storage, keyed by uid. Only the fields that have been set are written when
 * the row is updated; a field left null keeps its stored value.
 */
public class UserRecord {
    private String uid;
    private String resourceUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }
}
