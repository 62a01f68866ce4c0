/*
 * Shows a fixed page: onCreate only sets the sticker-config layout and title. No result is
 * returned, and the default back handling closes the page.
 */
package com.lemon.faceu.editor.config;

import android.app.Activity;
import android.os.Bundle;

import com.cyvolin.selfieplus.R;

/**
 * The sticker settings page the camera screen opens (CameraFilterBase's sticker-config click): it
 * tells how stickers take touches in the preview and closes with back.
 */
public class StickerConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_config);
        setTitle(R.string.str_sticker_config_title);
    }
}
