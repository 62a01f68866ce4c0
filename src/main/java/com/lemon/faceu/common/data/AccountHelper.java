/*
 * Static access to the current account through GlobalEnv. isLoggedIn reads its login flag, and
 * updateAccount copies the set fields of an AccountUpdate onto the account.
 */
package com.lemon.faceu.common.data;

import com.lemon.faceu.common.core.Account;
import com.lemon.faceu.common.core.GlobalEnv;

/**
 * The current account's login state and updates.
 */
public class AccountHelper {

    /** True once a login is told (AccountObserver.notifyLogin), until a logout is told. */
    public static boolean isLoggedIn() {
        GlobalEnv env = GlobalEnv.getInstance();
        return env != null && env.isLoggedIn();
    }

    /** Applies the fields set in the update to the current account. */
    public static void updateAccount(AccountUpdate update) {
        GlobalEnv env = GlobalEnv.getInstance();
        // Nothing happens when there is no update, no GlobalEnv or no account.
        if (update == null || env == null || env.getAccount() == null) {
            return;
        }
        Account account = env.getAccount();
        // The set flag is checked rather than null, so an update that set the url to null passes
        // null on to the account.
        if (update.hasResourceUrl()) {
            account.setResourceUrl(update.getResourceUrl());
        }
    }
}
