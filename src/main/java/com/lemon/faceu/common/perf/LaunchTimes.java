/*
 * Holds the wall-clock times of the launch steps as static volatile fields, which the launch code
 * writes and PerfStats reads to build the launch report.
 */
package com.lemon.faceu.common.perf;

/**
 * When each launch step happened (System.currentTimeMillis(); 0 until it happens).
 */
public class LaunchTimes {
    public static volatile long appCreateStart;
    public static volatile long appCreateEnd;
    public static volatile long appInitStart;
    public static volatile long initStartTime;
    public static volatile long initEndTime;
    public static volatile long loadingCreateTime;
    public static volatile long goToMainTime;
}
