/*
 * Holds optional account changes, with a flag per field that tells a field set to null apart from
 * one never set.
 */
package com.lemon.faceu.common.data;

/**
 * A set of changes to the current account, applied by {@link AccountHelper#updateAccount}. Only
 * the fields that have been set are changed.
 */
public class AccountUpdate {
    private String resourceUrl;
    /**
     * Only setResourceUrl turns this on, and nothing here turns it off.
     */
    private boolean resourceUrlSet;

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
        this.resourceUrlSet = true;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public boolean hasResourceUrl() {
        return resourceUrlSet;
    }
}
