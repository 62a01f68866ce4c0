package com.cyvolin.selfieplus.report;

import android.app.Activity;

import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

import java.util.HashMap;

/**
 * Reports what the user does with the camera and its effects: the effect chosen, a camera switch,
 * the settings button, and the effect source an activity starts with.
 */
public class EffectReporter {
    private EffectReporter() {
    }

    /**
     * An effect (filter, beauty or style item) was chosen.
     */
    public static void report(CameraRegion region) {
        if (region == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("effect_id", String.valueOf(region.effectId));
        params.put("group_id", String.valueOf(region.groupId));
        params.put("type", String.valueOf(region.type));
        AnalyticsReporter.reportEvent("select_effect", params, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }

    /**
     * The camera switched to the given facing ("front" or "rear") by the given way
     * ("click_icon" or "double_click_screen").
     */
    public static void reportCameraSwitch(String facing, String way) {
        HashMap<String, String> params = new HashMap<>();
        params.put("camera", facing);
        params.put("way", way);
        AnalyticsReporter.reportEvent("click_switch_camera", params, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }

    public static void reportCameraSettingClick() {
        AnalyticsReporter.reportEvent("click_camera_setting", new HashMap<String, String>(), new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }

    /**
     * The activity starts with effects from the given source ("default" when no link named one).
     */
    public static void report(String source, Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        if (activity != null) {
            params.put("page", activity.getClass().getSimpleName());
        }
        AnalyticsReporter.reportEvent("enter_effect_source", params, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }
}
