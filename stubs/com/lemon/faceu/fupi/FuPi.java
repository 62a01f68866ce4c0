// Stand-in for FuPi, the native beauty and sticker engine (not available): it keeps the flags,
// sizes and listeners it is given; ShowTips hands a tip to the tips listener as the engine does.
package com.lemon.faceu.fupi;

public final class FuPi {

    public interface OnShowTipsListener {
        void onShowTips(String tip, float seconds);

        void onTipsText(String title, String text);
    }

    public interface OnTouchCommondListener {
        void onTouchCommond(int command, String param);
    }

    private static OnShowTipsListener showTipsListener;
    private static OnTouchCommondListener touchCommondListener;
    private static boolean frontCamera;
    private static boolean filterEnabled = true;
    private static boolean duringRecording;
    private static boolean loaded = true;
    private static int updateDepth;
    private static int stickerRestarts;
    private static int[] stickerRect = new int[4];
    private static int[] screenSize = new int[2];

    private FuPi() {
    }

    public static void setOnShowTipsListener(OnShowTipsListener listener) {
        showTipsListener = listener;
    }

    public static void setOnTouchCommondListener(OnTouchCommondListener listener) {
        touchCommondListener = listener;
    }

    public static void SetFrontCamera(boolean front) {
        frontCamera = front;
    }

    public static void SetFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public static void RestartSticker() {
        stickerRestarts++;
    }

    public static void SetDuringRecording(boolean recording) {
        duringRecording = recording;
    }

    public static void OnUnload() {
        loaded = false;
        duringRecording = false;
    }

    public static void BeginUpdate() {
        loaded = true;
        updateDepth++;
    }

    public static void EndUpdate() {
        if (updateDepth > 0) {
            updateDepth--;
        }
    }

    public static void SetStickerRect(int x, int y, int width, int height) {
        stickerRect = new int[]{x, y, width, height};
    }

    public static void SetScreenSize(int width, int height) {
        screenSize = new int[]{width, height};
    }
}
