/*
 * Holds, unchanged, the app context and user id that GlobalEnv passes to each SubCore's init.
 */
package com.lemon.faceu.common.core;

import android.content.Context;

/**
 * What a {@link SubCore} is started with: the app context and the loaded user's id.
 */
public class EnvInfo {
    public final Context context;
    public final String uid;

    public EnvInfo(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }
}
