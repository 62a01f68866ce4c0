// Stand-in for com.appsflyer.adx.custom.Util, the AppsFlyer ad SDK's entry point (not served by
// any public repository). initSDK() only records that the SDK was started.
package com.appsflyer.adx.custom;

public class Util {
    private static boolean initialized;

    public static void initSDK() {
        initialized = true;
    }
}
