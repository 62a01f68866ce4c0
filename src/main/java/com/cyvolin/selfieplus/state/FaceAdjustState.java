package com.cyvolin.selfieplus.state;

/**
 * The current skin smoothing / complexion level of the beauty group, for whoever needs it.
 */
public class FaceAdjustState {
    public static volatile int adjustLevel;
}
