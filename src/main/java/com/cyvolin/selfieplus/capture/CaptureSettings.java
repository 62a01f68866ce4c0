/*
 * Writes each capture setting into both the VideoParams and PictureParams singletons in one call,
 * so both report the same shared values; buildParams later flattens one of them into a JSONObject.
 * Makeup setters take an effect id as a string, parse it, look up a name and a rate from
 * EffectRateStore, and store name, id and rate together. reset drops both singletons, so earlier
 * settings are lost and the next call works on fresh instances with default fields. Nothing
 * reaches the JSON until buildParams runs, so setters must come first.
 */
package com.cyvolin.selfieplus.capture;

import android.text.TextUtils;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.reshape.ReshapeConfig;
import com.lemon.faceu.common.storage.EffectRateStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureSettings {

    public static VideoParams getVideoParams() {
        return VideoParams.getInstance();
    }

    public static PictureParams getPictureParams() {
        return PictureParams.getInstance();
    }

    /**
     * After this, the next getInstance builds new objects with default fields, e.g. filterRate is
     * 1.0 again and emoji is an empty list.
     */
    public static void reset() {
        VideoParams.reset();
        PictureParams.reset();
    }

    /**
     * Stored as the text "on" or "off" rather than a boolean, because buildParams sends it as a
     * string.
     */
    public static void setFlash(boolean isFlashOn){
        String flash = isFlashOn ? "on" : "off";
        VideoParams.getInstance().flash = flash;
        PictureParams.getInstance().flash = flash;
    }

    public static void setTouchingScreen(boolean isTouchingScreen) {
        String touchingScreen = isTouchingScreen ? "on" : "off";
        VideoParams.getInstance().touchingScreen = touchingScreen;
        PictureParams.getInstance().touchingScreen = touchingScreen;
    }

    /**
     * A null or empty camera is ignored, so the previous value stays.
     */
    public static void setCamera(String camera) {
        if (!TextUtils.isEmpty(camera)) {
            VideoParams.getInstance().camera = camera;
            PictureParams.getInstance().camera = camera;
        }
    }

    public static void setTimestamp(long timestamp) {
        VideoParams.getInstance().timestamp = timestamp;
        PictureParams.getInstance().timestamp = timestamp;
    }

    /**
     * Null, empty, or the same literal that buildParams uses for an unset look all become the
     * four-letter text "null", not a Java null.
     */
    public static void setFilter(String filter) {
        if (TextUtils.isEmpty(filter) || "原图".equals(filter)) {
            filter = "null";
        }

        VideoParams.getInstance().filter = filter;
        PictureParams.getInstance().filter = filter;
    }

    public static void setScene(String scene) {
        if (TextUtils.isEmpty(scene)) {
            scene = "";
        }
        VideoParams.getInstance().scene = scene;
        PictureParams.getInstance().scene = scene;
    }

    /**
     * Null or empty becomes the text "null".
     */
    public static void setAspectRatio(String aspectRatio) {
        if (TextUtils.isEmpty(aspectRatio)) {
            aspectRatio = "null";
        }
        VideoParams.getInstance().aspectRatio = aspectRatio;
        PictureParams.getInstance().aspectRatio = aspectRatio;
    }

    /**
     * Codes 0 to 3 map to names, e.g. 2 gives "landscape_right". Any other code, e.g. 7, keeps the
     * "portrait" default.
     */
    public static void setOrientation(int orientation) {
        String orientStr = "portrait";
        switch (orientation) {
            case 0:
                orientStr = "landscape_left";
                break;
            case 1:
                orientStr = "portrait";
                break;
            case 2:
                orientStr = "landscape_right";
                break;
            case 3:
                orientStr = "upside_down";
                break;
        }
        VideoParams.getInstance().orientation = orientStr;
        PictureParams.getInstance().orientation = orientStr;
    }

    /**
     * Stored as given, null included.
     */
    public static void setText(String text) {
        VideoParams.getInstance().text = text;
        PictureParams.getInstance().text = text;
    }

    /**
     * An empty list is ignored, so emojis set earlier remain. The same list object goes into both
     * singletons, so later changes to it show up in both.
     */
    public static void setEmoji(List<String> emoji) {
        if (!emoji.isEmpty()) {
            VideoParams.getInstance().emoji = emoji;
            PictureParams.getInstance().emoji = emoji;
        }
    }

    public static void setPainting(String isPainting) {
        VideoParams.getInstance().isPainting = isPainting;
        PictureParams.getInstance().isPainting = isPainting;
    }

    /**
     * "empty" is first turned into the text "null". After that, a null or empty value leaves the
     * previous watermark in place.
     */
    public static void setWatermark(String watermark) {
        if ("empty".equals(watermark)) {
            watermark = "null";
        }
        if (!TextUtils.isEmpty(watermark)) {
            VideoParams.getInstance().watermark = watermark;
            PictureParams.getInstance().watermark = watermark;
        }
    }

    /**
     * Remembers the last mode passed to buildParams, including values other than 1 and 2.
     */
    public static int captureMode = -1;

    // mode 1 reports the picture params, mode 2 the video params
    public static JSONObject buildParams(int mode) {
        captureMode = mode;
        JSONObject param = new JSONObject();
        // For any mode other than 1 or 2 this stays null, so the method returns an empty
        // JSONObject.
        CaptureParams captureParams = null;
        try {
            if (mode == 1) {
                captureParams = PictureParams.getInstance();
                // Mode-specific keys come first; the keys below are shared by both modes.
                param.put("delay_take", PictureParams.getInstance().delayTake);
                param.put("picture_scale", PictureParams.getInstance().pictureScale);
                param.put("picture_mode", PictureParams.getInstance().pictureMode);
                param.put("destroy", PictureParams.getInstance().destroy);
                param.put("HD_take_mode", PictureParams.getInstance().hdTakeMode);
                param.put("remove_acne", PictureParams.getInstance().removeAcne);
            } else if (mode == 2) {
                captureParams = VideoParams.getInstance();
                param.put("video_scale", VideoParams.getInstance().videoScale);
                // Sent as text, e.g. a duration of 3500 becomes "3500".
                param.put("duration", "" + VideoParams.getInstance().duration);
                param.put("bgm", VideoParams.getInstance().bgm);
                param.put("is_original_sound", VideoParams.getInstance().isOriginalSound);

                final String isGifEmoji = VideoParams.getInstance().isGifEmoji;
                // Sends "0" when no gif-emoji flag was set, instead of an empty string.
                param.put("is_gif_emoji", TextUtils.isEmpty(isGifEmoji) ? "0" : isGifEmoji);
            }

            if (captureParams != null) {
                param.put("capture_way", captureParams.captureWay);
                param.put("touching_screen", captureParams.touchingScreen);
                param.put("flash", captureParams.flash);
                param.put("camera", captureParams.camera);
                param.put("filter", captureParams.filter);
                param.put("orientation", captureParams.orientation);
                param.put("text", captureParams.text);
                param.put("filter_id", captureParams.filterId);
                param.put("filter_ver", captureParams.filterVer);
                param.put("filter_rate", captureParams.filterRate);
                param.put("id", captureParams.id);
                param.put("gird", captureParams.grid);
                param.put("trace_id", captureParams.traceId);
                param.put("reshape_buffing_rate", captureParams.reshapeBuffingRate);
                param.put("reshape_complexion_rate", captureParams.reshapeComplexionRate);
                // Only added while setStickerReshape holds a non-null value.
                if (captureParams.stickerReshape != null) {
                    param.put("sticker_reshape", captureParams.stickerReshape);
                }
                // The eleven reshape rates are added only after setReshape has received a non-null
                // Params.
                if (captureParams.reshapeParams != null) {
                    param.put("reshape_thinface_rate", captureParams.reshapeParams.thinFaceRate);
                    param.put("reshape_peelface_rate", captureParams.reshapeParams.peelFaceRate);
                    param.put("reshape_smallface_rate", captureParams.reshapeParams.smallFaceRate);
                    param.put("reshape_bigeye_rate", captureParams.reshapeParams.bigEyeRate);
                    param.put("reshape_thinnose_rate", captureParams.reshapeParams.thinNoseRate);
                    param.put("reshape_jaw_rate", captureParams.reshapeParams.jawRate);
                    param.put("reshape_forehead_rate", captureParams.reshapeParams.foreheadRate);
                    param.put("reshape_mouth_rate", captureParams.reshapeParams.mouthRate);
                    param.put("reshape_canthus_rate", captureParams.reshapeParams.canthusRate);
                    param.put("reshape_smile_rate", captureParams.reshapeParams.smileRate);
                    param.put("reshape_longnose_rate", captureParams.reshapeParams.longNoseRate);
                }

                // With no emojis the key gets an empty string instead of an empty array; otherwise
                // the list is wrapped in a JSONArray, e.g. ["a","b"].
                if (captureParams.emoji.isEmpty()) {
                    param.put("emoji", "");
                } else {
                    param.put("emoji", new JSONArray(captureParams.emoji));
                }
                param.put("is_painting", captureParams.isPainting);
                param.put("watermark", captureParams.watermark);
                param.put("exposure_rate", captureParams.exposureRate);
                param.put("ISO", captureParams.iso);

                // Thinface is gated on its id, not its name, and sends the rate setThinface
                // stored with it.
                if (!StringUtils.isEmpty(captureParams.thinfaceId)) {
                    param.put("thinface_id", captureParams.thinfaceId);
                    param.put("thinface_rate", captureParams.thinfaceRate);
                    param.put("thinface", captureParams.thinface);
                }

                // Each makeup group goes out only when its name passes StringUtils.isEmpty, so a
                // group's name, rate and id appear together or not at all.
                if (!StringUtils.isEmpty(captureParams.lipstick)) {
                    param.put("lipstick", captureParams.lipstick);
                    param.put("lipstick_rate", captureParams.lipstickRate);
                    param.put("lipstick_id", captureParams.lipstickId);
                }

                if (!StringUtils.isEmpty(captureParams.blusher)) {
                    param.put("blusher", captureParams.blusher);
                    param.put("blusher_rate", captureParams.blusherRate);
                    param.put("blusher_id", captureParams.blusherId);
                }

                if (!StringUtils.isEmpty(captureParams.eyebrow)) {
                    param.put("eyebrow", captureParams.eyebrow);
                    param.put("eyebrow_id", captureParams.eyebrowId);
                    param.put("eyebrow_rate", captureParams.eyebrowRate);
                }

                if (!StringUtils.isEmpty(captureParams.facial)) {
                    param.put("facial", captureParams.facial);
                    param.put("facial_id", captureParams.facialId);
                    param.put("facial_rate", captureParams.facialRate);
                }

                if (!StringUtils.isEmpty(captureParams.eyeShadow)) {
                    param.put("eye_shadow", captureParams.eyeShadow);
                    param.put("eye_shadow_id", captureParams.eyeShadowId);
                    param.put("eye_shadow_rate", captureParams.eyeShadowRate);
                }

                if (!StringUtils.isEmpty(captureParams.eyeLine)) {
                    param.put("eye_line", captureParams.eyeLine);
                    param.put("eye_line_id", captureParams.eyeLineId);
                    param.put("eye_line_rate", captureParams.eyeLineRate);
                }

                if (!StringUtils.isEmpty(captureParams.hairDye)) {
                    param.put("hair_dye", captureParams.hairDye);
                    param.put("hair_dye_id", captureParams.hairDyeId);
                    param.put("hair_dye_rate", captureParams.hairDyeRate);
                }

                if (!StringUtils.isEmpty(captureParams.repairFeature)) {
                    param.put("repair_feature", captureParams.repairFeature);
                    param.put("repair_feature_id", captureParams.repairFeatureId);
                    param.put("repair_feature_rate", captureParams.repairFeatureRate);
                }

                // Looks is gated on its id, not its name. With no id the key gets the same literal
                // that setLooks stores for effect 5000000.
                if (!StringUtils.isEmpty(captureParams.looksId)) {
                    param.put("looks", captureParams.looks);
                    param.put("looks_id", captureParams.looksId);
                    param.put("looks_rate", captureParams.looksRate);
                } else {
                    param.put("looks", "原图");
                }
            }
        } catch (JSONException e) {
            Logger.w("ContentValues", e.toString());
            e.printStackTrace();
        }
        return param;
    }

    public static void setReshapeBuffingRate(int reshapeBuffingRate) {
        VideoParams.getInstance().reshapeBuffingRate = reshapeBuffingRate;
        PictureParams.getInstance().reshapeBuffingRate = reshapeBuffingRate;
    }

    public static void setReshapeComplexionRate(int reshapeComplexionRate) {
        VideoParams.getInstance().reshapeComplexionRate = reshapeComplexionRate;
        PictureParams.getInstance().reshapeComplexionRate = reshapeComplexionRate;
    }

    public static void setFilterId(String filterId) {
        VideoParams.getInstance().filterId = filterId;
        PictureParams.getInstance().filterId = filterId;
    }

    public static void setFilterRate(double filterRate) {
        VideoParams.getInstance().filterRate = filterRate;
        PictureParams.getInstance().filterRate = filterRate;
    }

    public static void setFilterVer(String filterVer) {
        VideoParams.getInstance().filterVer = filterVer;
        PictureParams.getInstance().filterVer = filterVer;
    }

    public static void setFilterPath(String filterPath) {
        VideoParams.getInstance().filterPath = filterPath;
        PictureParams.getInstance().filterPath = filterPath;
    }

    public static void setFilterTag(String filterTag) {
        VideoParams.getInstance().filterTag = filterTag;
        PictureParams.getInstance().filterTag = filterTag;
    }

    public static void setFilterCategory(String filterCategory) {
        VideoParams.getInstance().filterCategory = filterCategory;
        PictureParams.getInstance().filterCategory = filterCategory;
    }

    public static void setFilterSource(String filterSource){
        VideoParams.getInstance().filterSource = filterSource;
        PictureParams.getInstance().filterSource = filterSource;
    }

    public static void setId(String id) {
        VideoParams.getInstance().id = id;
        PictureParams.getInstance().id = id;
    }

    /**
     * Both singletons keep the same Params reference. Passing null makes buildParams leave the
     * reshape rates out.
     */
    public static void setReshape(ReshapeConfig.Params reshapeParams) {
        VideoParams.getInstance().reshapeParams = reshapeParams;
        PictureParams.getInstance().reshapeParams = reshapeParams;
    }

    /**
     * Looks the id up in the effect repository and returns null when no item matches; the setters
     * then store that null as the name.
     */
    private static String lookupName(long effectId) {
        FilterItem fi = GlobalEnv.getInstance().getEffectRepository().query(effectId);
        return fi == null ? null : fi.getName();
    }

    /**
     * Uses the style-filter storage and the display name instead of the effect repository; only
     * setLooks calls it.
     */
    private static String lookupDisplayName(long effectId) {
        FilterItem fi = GlobalEnv.getInstance().getStyleFilterStorage().query(effectId);
        return fi == null ? null : fi.getDisplayName();
    }

    /**
     * Null or empty input, or an id that parses to 0, leaves all thinface fields unchanged. For
     * "123" it stores the looked-up name, the id "123" and String.valueOf(getRate(123)). The (int)
     * cast keeps only the low 32 bits of ids outside the int range.
     */
    public static void setThinface(String thinface) {
        if (StringUtils.isEmpty(thinface)) {
            return;
        }

        long effectId = StringUtils.parseLong(thinface);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().thinface = name;
            PictureParams.getInstance().thinface = name;

            VideoParams.getInstance().thinfaceId = thinface;
            PictureParams.getInstance().thinfaceId = thinface;
            String thinFaceRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
            VideoParams.getInstance().thinfaceRate = thinFaceRate;
            PictureParams.getInstance().thinfaceRate = thinFaceRate;
        }
    }

    /**
     * Same flow as setThinface, except that for id 42001 the rate is not read, so lipstickRate
     * keeps its earlier value or the "" default.
     */
    public static void setLipstick(String lipstick) {
        if (StringUtils.isEmpty(lipstick)) {
            return;
        }

        long effectId = StringUtils.parseLong(lipstick);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().lipstick = name;
            PictureParams.getInstance().lipstick = name;

            VideoParams.getInstance().lipstickId = lipstick;
            PictureParams.getInstance().lipstickId = lipstick;
            if (effectId != 42001L) {
                String lipStickRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().lipstickRate = lipStickRate;
                PictureParams.getInstance().lipstickRate = lipStickRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 40001.
     */
    public static void setBlusher(String blusher) {
        if (StringUtils.isEmpty(blusher)) {
            return;
        }

        long effectId = StringUtils.parseLong(blusher);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().blusher = name;
            PictureParams.getInstance().blusher = name;
            VideoParams.getInstance().blusherId = blusher;
            PictureParams.getInstance().blusherId = blusher;
            if (effectId != 40001L) {
                String blusherRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().blusherRate = blusherRate;
                PictureParams.getInstance().blusherRate = blusherRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 44001.
     */
    public static void setEyebrow(String eyebrow) {
        if (StringUtils.isEmpty(eyebrow)) {
            return;
        }

        long effectId = StringUtils.parseLong(eyebrow);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().eyebrow = name;
            PictureParams.getInstance().eyebrow = name;
            VideoParams.getInstance().eyebrowId = eyebrow;
            PictureParams.getInstance().eyebrowId = eyebrow;
            if (effectId != 44001L) {
                String eyeBrowRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().eyebrowRate = eyeBrowRate;
                PictureParams.getInstance().eyebrowRate = eyeBrowRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 46001.
     */
    public static void setFacial(String facial) {
        if (StringUtils.isEmpty(facial)) {
            return;
        }
        long effectId = StringUtils.parseLong(facial);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().facial = name;
            PictureParams.getInstance().facial = name;
            VideoParams.getInstance().facialId = facial;
            PictureParams.getInstance().facialId = facial;
            if (effectId != 46001L) {
                String facialRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().facialRate = facialRate;
                PictureParams.getInstance().facialRate = facialRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 47001.
     */
    public static void setEyeShadow(String eyeShadow) {
        if (StringUtils.isEmpty(eyeShadow)) {
            return;
        }

        long effectId = StringUtils.parseLong(eyeShadow);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().eyeShadow = name;
            PictureParams.getInstance().eyeShadow = name;
            VideoParams.getInstance().eyeShadowId = eyeShadow;
            PictureParams.getInstance().eyeShadowId = eyeShadow;
            if (effectId != 47001L) {
                String eyeShadowRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().eyeShadowRate = eyeShadowRate;
                PictureParams.getInstance().eyeShadowRate = eyeShadowRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 48001.
     */
    public static void setEyeLine(String eyeLine) {
        if (StringUtils.isEmpty(eyeLine)) {
            return;
        }

        long effectId = StringUtils.parseLong(eyeLine);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().eyeLine = name;
            VideoParams.getInstance().eyeLineId = eyeLine;
            PictureParams.getInstance().eyeLineId = eyeLine;
            PictureParams.getInstance().eyeLine = name;
            if (effectId != 48001L) {
                String eyeLineRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().eyeLineRate = eyeLineRate;
                PictureParams.getInstance().eyeLineRate = eyeLineRate;
            }
        }
    }

    /**
     * Same flow as setLipstick; the id whose rate lookup is skipped here is 49001.
     */
    public static void setHairDye(String hairDye) {
        if (StringUtils.isEmpty(hairDye)) {
            return;
        }

        long effectId = StringUtils.parseLong(hairDye);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().hairDye = name;
            PictureParams.getInstance().hairDye = name;
            VideoParams.getInstance().hairDyeId = hairDye;
            PictureParams.getInstance().hairDyeId = hairDye;
            if (effectId != 49001L) {
                String hairDyeRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
                VideoParams.getInstance().hairDyeRate = hairDyeRate;
                PictureParams.getInstance().hairDyeRate = hairDyeRate;
            }
        }
    }

    /**
     * Like setThinface, this skips the rate lookup for no id.
     */
    public static void setRepairFeature(String repairFeature) {
        if (StringUtils.isEmpty(repairFeature)) {
            return;
        }

        long effectId = StringUtils.parseLong(repairFeature);
        if (effectId != 0) {
            String name = lookupName(effectId);
            VideoParams.getInstance().repairFeature = name;
            PictureParams.getInstance().repairFeature = name;
            VideoParams.getInstance().repairFeatureId = repairFeature;
            PictureParams.getInstance().repairFeatureId = repairFeature;
            String repairFeatureRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
            VideoParams.getInstance().repairFeatureRate = repairFeatureRate;
            PictureParams.getInstance().repairFeatureRate = repairFeatureRate;
        }
    }

    /**
     * The name comes from lookupDisplayName. The exact string "5000000" is stored in looksId as
     * the literal that buildParams also sends for no look. The rate is still read for 5000000,
     * because effectId was parsed before the replacement. "05000000" parses to the same number but
     * is stored unchanged, because the comparison is on the string.
     */
    public static void setLooks(String looks) {
        if (StringUtils.isEmpty(looks)) {
            return;
        }

        long effectId = StringUtils.parseLong(looks);
        if (effectId != 0) {
            String name;
            name = lookupDisplayName(effectId);

            VideoParams.getInstance().looks = name;
            PictureParams.getInstance().looks = name;
            if (looks.equals("5000000")) {
                looks = "原图";
            }
            VideoParams.getInstance().looksId = looks;
            PictureParams.getInstance().looksId = looks;
            String looksRate = String.valueOf(EffectRateStore.getInstance().getRate((int) effectId));
            VideoParams.getInstance().looksRate = looksRate;
            PictureParams.getInstance().looksRate = looksRate;
        }
    }

    public static void setExposureRate(float exposureRate) {
        VideoParams.getInstance().exposureRate = exposureRate;
        PictureParams.getInstance().exposureRate = exposureRate;
    }

    public static void setTraceId(String traceId) {
        VideoParams.getInstance().traceId = traceId;
        PictureParams.getInstance().traceId = traceId;
    }

    /**
     * Null makes buildParams leave sticker_reshape out.
     */
    public static void setStickerReshape(Integer stickerReshape) {
        VideoParams.getInstance().stickerReshape = stickerReshape;
        PictureParams.getInstance().stickerReshape = stickerReshape;
    }

    /**
     * buildParams sends this under the upper-case key "ISO".
     */
    public static void setIso(String iso) {
        VideoParams.getInstance().iso = iso;
        PictureParams.getInstance().iso = iso;
    }
}
