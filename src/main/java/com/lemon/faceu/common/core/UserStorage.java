/*
 * Sends settings access to the account's config store. User-row updates go either to the account,
 * for the loaded user's uid, or to an in-memory map of other users' rows, and only non-null fields
 * are merged.
 */
package com.lemon.faceu.common.core;

import com.lemon.faceu.common.data.UserRecord;
import com.lemon.faceu.common.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's storage: the account settings (the same store as {@link Account#getConfig()}) and
 * the user rows. The row of the loaded user is the account itself.
 */
public class UserStorage {
    private final Account account;
    /**
     * Rows of users other than the loaded one, kept only in memory; a row is created holding just
     * its uid on its first update.
     */
    private final Map<String, UserRecord> otherUsers = new HashMap<>();

    UserStorage(Account account) {
        this.account = account;
    }

    public KeyValueStore getSettings() {
        return account.getConfig();
    }

    public KeyValueStore getSettingStorage() {
        return account.getConfig();
    }

    /** Writes the settings to disk now. */
    public void syncSettings() {
        account.getConfig().flush();
    }

    /**
     * Writes the fields set in the record (null ones keep their value) to the row of its uid;
     * the loaded user's row is the account.
     */
    public synchronized void updateUser(UserRecord record) {
        // A record without a uid cannot pick a row, so it is dropped.
        if (record == null || record.getUid() == null) {
            return;
        }
        // Example: with the account's uid "a", a record for "a" with url u sets the account's url
        // to u and adds no row; a record for "b" creates row "b" if needed and sets its url to u.
        if (record.getUid().equals(account.getUid())) {
            if (record.getResourceUrl() != null) {
                account.setResourceUrl(record.getResourceUrl());
            }
            return;
        }
        UserRecord row = otherUsers.get(record.getUid());
        if (row == null) {
            row = new UserRecord();
            row.setUid(record.getUid());
            otherUsers.put(record.getUid(), row);
        }
        if (record.getResourceUrl() != null) {
            row.setResourceUrl(record.getResourceUrl());
        }
    }
}
