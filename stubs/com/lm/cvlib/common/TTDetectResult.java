// Stand-in for com.lm.cvlib (the native detector's result types): plain data.
package com.lm.cvlib.common;

public class TTDetectResult {
    public static int BgMask_W = 128;
    public static int BgMsk_H = 224;

    public int resultCode;
    public int faceCount;
    public int handCount;
    public int faceExtraCount;
    public long cvResultHandle;
    public boolean hasCvBgMask;
    public byte[] cvBagMask;
    public TTFaceInfoBase[] faceInfoBases = new TTFaceInfoBase[0];
    public TTFaceInfoExtra[] faceInfoExtras = new TTFaceInfoExtra[0];
    public TTHand[] hands = new TTHand[0];
}
