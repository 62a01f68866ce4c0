/*
 * Builds string-keyed parameter maps and sends them to AnalyticsReporter for the decorate page's
 * photo, video, filter and save events. All methods are static and keep no state. Each call reads
 * the current filter id, grid ratio or camera setting at the moment it runs. Photo and video
 * capture events share buildEffectParams, and the video event then adds a duration.
 */
package com.cyvolin.selfieplus.decorate;

import java.util.HashMap;
import java.util.Map;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.filter.FilterLevelManager;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.plugin.camera.grid.GridRatioManager;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.util.ReportParamsUtil;

/**
 * 装饰页面数据上报工具类
 */
public class DecorateEventReporter {
    /**
     * Sends two events, one with common params and one with decorate params built with argument 2.
     * Mode 1 uses the photo event names and mode 0 the video names. Any other mode sends nothing.
     */
    public static void reportWithoutEffects(int mode, String originName) {
        // A non-empty originName suppresses the report; the same guard opens reportFilterRatio.
        if (!com.lemon.faceu.sdk.utils.StringUtils.isEmpty(originName)) {
            return;
        }

        HashMap<String, String> challengeParams = ReportParamsUtil.appendCommonParams(new HashMap<>());
        HashMap<String, String> decorateParams = ReportParamsUtil.getDecorateParams(2);

        if (mode == 1) {
            AnalyticsReporter.report("photoWithoutEffectsEventV2", challengeParams, 1);
            AnalyticsReporter.report("photoWithoutEffectsDecorateParams", decorateParams, 1);
        } else if (mode == 0) {
            AnalyticsReporter.report("videoWithoutEffectsEventV2", challengeParams, 1);
            AnalyticsReporter.report("videoWithoutEffectsDecorateParams", decorateParams, 1);
        }
    }

    /**
     * 上报滤镜比例.
     **/
    static void reportFilterRatio(String originName, String eventName, String videoEventName) {
        if (!com.lemon.faceu.sdk.utils.StringUtils.isEmpty(originName)) {
            return;
        }

        String filterName = ReportParamsUtil.getFilterName(DisplayUtil.getCurrentFilterId());
        // No ratio is reported when the current filter has no name or is the original-image entry.
        if (StringUtils.isEmpty(filterName) || filterName.equals("原图")) {
            return;
        }

        // One level lookup supplies both values. primaryPercent goes to eventName and
        // secondaryPercent to videoEventName, each in a single-entry map keyed by filter name, so
        // 80 becomes "80%".
        FilterLevelManager.FilterLevel noChallengeModel = FilterLevelManager.getLevel(DisplayUtil.getCurrentFilterId());

        Map<String, String> noChallengeFilterRatio = new HashMap<>();
        noChallengeFilterRatio.put(filterName, noChallengeModel.primaryPercent + "%");
        AnalyticsReporter.reportWithChannels(eventName, noChallengeFilterRatio, new AnalyticsChannel[0]);

        Map<String, String> noChallengeVideoFilterRatio = new HashMap<>();
        noChallengeVideoFilterRatio.put(filterName, noChallengeModel.secondaryPercent + "%");
        AnalyticsReporter.reportWithChannels(videoEventName, noChallengeVideoFilterRatio, new AnalyticsChannel[0]);

    }
    /**
     * An empty effect name is recorded as the literal string "null". Mode 1 or 3 is labelled
     * portrait and any other mode landscape. Without a filter, the ratio is the fixed 9:16
     * viewfinder label instead of the grid manager's current ratio.
     */
    static HashMap<String, String> buildEffectParams(String effectName, int mode, boolean hasFilter) {
        HashMap<String, String> params = new HashMap<>();
        params.put("特效", com.lemon.faceu.sdk.utils.StringUtils.isEmpty(effectName) ? "null" : effectName);
        HashMap<String, String> requiredParams = ReportParamsUtil.appendCommonParams(params);
        requiredParams.put("横屏/竖屏", (mode == 1 || mode == 3) ? "竖屏" : "横屏");
        requiredParams.put("比例", hasFilter ? GridRatioManager.getInstance().getCurrentRatio().getTypeName() : "取景框9:16");
        requiredParams.put("摄像头", isFrontCamera() ? "前置" : "后置");
        return requiredParams;
    }

    private static boolean isFrontCamera() {
        // Reads integer setting 20001 with a default of 1, so the front camera is assumed until a
        // value is stored.
        int cameraState = GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20001, 1);
        return cameraState == 1;
    }

    /**
     * 拍照事件上报
     */
    public static void reportTakePhoto(String effectName, int mode, boolean hasFilter) {
        AnalyticsReporter.report("takePhotoWithEffectsEventV2", buildEffectParams(effectName, mode, hasFilter), 1);
    }

    /**
     * 录像事件上报
     */
    static void reportTakeVideo(String effectName, int mode, boolean hasFilter, String videoPath) {
        final HashMap<String, String> hashMap = buildEffectParams(effectName, mode, hasFilter);
        // The duration is divided by 1000 and rounded to the nearest whole number, so 2500 gives
        // "3s" and 2400 gives "2s".
        hashMap.put("视频时长", Math.round(DisplayUtil.getVideoDuration(videoPath) / 1000.0f) + "s");

        AnalyticsReporter.report("takeVideoWithEffectsEventV2", hashMap, 1);
    }

    /**
     * 保存视频事件上报
     */
    static void reportSaveVideo(boolean hasMusic, String selectedStr) {
        HashMap<String, String> required = ReportParamsUtil.getDecorateParams(1);
        required.put("摄像头", isFrontCamera() ? "前置" : "后置");

        // Without music the entry is the fixed none label instead of selectedStr.
        if (!hasMusic) {
            required.put("音乐", "无");
        } else {
            required.put("音乐", selectedStr);
        }

        AnalyticsReporter.reportWithChannels("decorate_save_video_infoV3", required, new AnalyticsChannel[0]);
    }
}
