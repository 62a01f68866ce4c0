/*
 * Holds one capture's settings: filter, flash, camera, orientation, reshape values and makeup
 * effects, which CaptureSettings fills in and buildParams turns into JSON. Most String fields
 * start as "", so their keys appear in the JSON even if no setter ran.
 */
package com.cyvolin.selfieplus.capture;

import com.lemon.faceu.common.reshape.ReshapeConfig;

import java.util.ArrayList;
import java.util.List;

public class CaptureParams {

    public String captureWay = "";
    public String touchingScreen = "";
    public String flash = "";
    public String camera = "";
    public String focus = "";
    public String orientationLock = "";
    public String filter = "";
    public String scene = "";
    public String aspectRatio = "";
    public String orientation = "";
    public String text = "";
    public List<String> emoji = new ArrayList<>();
    public String isPainting = "";
    public String watermark = "";
    /**
     * Starts at 1.0 until setFilterRate replaces it.
     */
    public double filterRate = 1.0;
    public long timestamp;
    public String id = "";
    public String traceId;
    public String grid = "";
    public String removeAcne = "";
    public String filterId;
    public String filterVer;
    public String filterPath;
    public String filterTag;
    public String filterCategory;
    public String filterSource;

    /**
     * Package-private, so only code in this package sets it, through setReshape. buildParams adds
     * the reshape_* rate keys only while it is non-null.
     */
    ReshapeConfig.Params reshapeParams = null;
    public int reshapeBuffingRate;
    public int reshapeComplexionRate;
    /**
     * Boxed so null can mean "not set": buildParams leaves sticker_reshape out while it is null.
     */
    public Integer stickerReshape;

    /**
     * Except for thinfaceId, which holds the raw id string, this group holds effect names that the
     * makeup setters look up from the id.
     */
    public String thinfaceId = "";
    public String lipstick = "";
    public String blusher = "";
    public String eyebrow = "";
    public String facial = "";
    public String eyeShadow;
    public String eyeLine = "";
    public String hairDye = "";
    public String repairFeature = "";
    public String looks = "";

    /**
     * Rates are stored as text, made from the int that EffectRateStore returns, e.g. 80 becomes
     * "80".
     */
    public String thinfaceRate = "";
    public String lipstickRate = "";
    public String blusherRate = "";
    public String eyebrowRate = "";
    public String facialRate = "";
    public String eyeShadowRate = "";
    public String eyeLineRate = "";
    public String hairDyeRate = "";
    public String repairFeatureRate = "";
    public String looksRate = "";

    /**
     * Holds the raw id strings given to the makeup setters. thinface is the exception here: it
     * receives the looked-up name.
     */
    public String thinface = "";
    public String lipstickId = "";
    public String blusherId = "";
    public String eyebrowId = "";
    public String facialId = "";
    public String eyeShadowId = "";
    public String eyeLineId = "";
    public String hairDyeId = "";
    public String repairFeatureId = "";
    public String looksId = "";

    /**
     * Starts at 0.5f until setExposureRate replaces it.
     */
    public float exposureRate = 0.5f;
    public String iso = "";

}
