package com.lemon.faceu.sdk.utils;

/**
 * Settings the SDK parts read: configLevel, the device's configuration level (app config 20162;
 * 1 unless told otherwise).
 */
public class SdkSettings {
    public static volatile int configLevel = 1;
}
