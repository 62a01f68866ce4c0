/*
 * Restores login at startup: an account with a non-null token fires AccountObserver's login
 * notice, and the ad-play file is refreshed whether or not anyone is logged in.
 */
package com.cyvolin.selfieplus.login;

import com.lemon.faceu.common.core.AccountObserver;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Runs once the account is loaded (SubCoreApp.init): a stored session counts as logged in, and
 * the account's ad-play resource is checked.
 */
public class LoginManager {

    public static void init() {
        GlobalEnv env = GlobalEnv.getInstance();
        if (env.hasAccount() && env.getAccount().getToken() != null) {
            Logger.i("LoginManager", "session restored for %s", env.getAccount().getUid());
            AccountObserver.getInstance().notifyLogin();
        }
        AdPlayDownloader.refreshAdPlayFile();
    }
}
