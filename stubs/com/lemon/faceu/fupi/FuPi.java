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

    public static OnShowTipsListener getOnShowTipsListener() {
        return showTipsListener;
    }

    /** What the engine does when a sticker asks for a tip. */
    public static void ShowTips(String tip, float seconds) {
        OnShowTipsListener l = showTipsListener;
        if (l != null) {
            l.onShowTips(tip, seconds);
        }
    }

    public static void setOnTouchCommondListener(OnTouchCommondListener listener) {
        touchCommondListener = listener;
    }

    public static OnTouchCommondListener getOnTouchCommondListener() {
        return touchCommondListener;
    }

    public static void SetFrontCamera(boolean front) {
        frontCamera = front;
    }

    public static boolean IsFrontCamera() {
        return frontCamera;
    }

    public static void SetFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public static boolean IsFilterEnabled() {
        return filterEnabled;
    }

    public static void RestartSticker() {
        stickerRestarts++;
    }

    public static int GetStickerRestarts() {
        return stickerRestarts;
    }

    public static void SetDuringRecording(boolean recording) {
        duringRecording = recording;
    }

    public static boolean IsDuringRecording() {
        return duringRecording;
    }

    public static void OnUnload() {
        loaded = false;
        duringRecording = false;
    }

    public static boolean IsLoaded() {
        return loaded;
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

    public static int GetUpdateDepth() {
        return updateDepth;
    }

    public static void SetStickerRect(int x, int y, int width, int height) {
        stickerRect = new int[]{x, y, width, height};
    }

    public static int[] GetStickerRect() {
        return stickerRect.clone();
    }

    public static void SetScreenSize(int width, int height) {
        screenSize = new int[]{width, height};
    }

    public static int[] GetScreenSize() {
        return screenSize.clone();
    }
}
