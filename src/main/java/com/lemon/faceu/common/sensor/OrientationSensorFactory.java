/*
 * Builds an OrientationSensor on the application context.
 */
package com.lemon.faceu.common.sensor;

import android.content.Context;

import com.lm.camerabase.detect.OrientationSensor;

/** Makes the sensor that tells which way up the device is held. */
public final class OrientationSensorFactory {

    private OrientationSensorFactory() {
    }

    public static OrientationSensor create(Context context) {
        // The application context is passed so the sensor holds no Activity; a null context is
        // passed on as null.
        return new OrientationSensor(context == null ? null : context.getApplicationContext());
    }
}
