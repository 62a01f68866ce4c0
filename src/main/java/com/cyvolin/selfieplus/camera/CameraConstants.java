package com.cyvolin.selfieplus.camera;

import com.lemon.faceu.common.util.DisplayUtil;

/**
 * Layout constants of the camera screen shared by its views.
 */
public class CameraConstants {
    /**
     * Space above a 1:1 (or, with a status bar, a 3:4) preview; the same 70dp as
     * CameraFilterBase.TOP_MARGIN_PX, computed once when the class loads.
     */
    public static final int TOP_MARGIN_PX = DisplayUtil.dpToPx(70.0f);
}
