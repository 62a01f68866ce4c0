/*
 * Makes sure Paths.cameraPath exists. When the folder cannot be made, the failure is only logged
 * and launch goes on, so later saves into it may fail.
 */
package com.cyvolin.selfieplus.gallery.store;

import android.content.Context;

import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Where captured photos and videos are kept: the camera folder, made at launch if missing.
 */
public class GalleryStore {
    public static void init(Context context) {
        if (!FileUtils.prepareDir(Paths.cameraPath)) {
            Logger.w("GalleryStore", "cannot make the camera folder %s", Paths.cameraPath);
        }
    }
}
