/*
 * Detection result holding landmark points and a center point, tagged with its simple class name
 * as ID.
 */
package com.lm.detect;

import android.graphics.Point;
import android.graphics.PointF;

import com.lm.camerabase.detect.DetectResult;

public class LandmarkResult extends DetectResult {

    public static final String ID = LandmarkResult.class.getSimpleName();

    public PointF[] landmarks;

    public Point center;

    public LandmarkResult() {
        super(ID);
    }

}
