package com.lemon.faceu.sdk.init;

import android.content.Context;

/**
 * Gives the sdk layer the app context, once at launch.
 */
public class SdkInit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
