/*
 * Turns accelerometer rotation readings into a quarter-turn direction and keeps two copies of it.
 * The listener's callback feeds onDegrees, which always updates deviceDirection but updates
 * direction only while no face is flagged. setFaceExist(false) snaps direction back to the
 * device's current value. Both start at portrait and stay there until the first reading, and all
 * state is volatile so the sensor thread's writes are seen by readers on other threads.
 */
package com.lm.camerabase.detect;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells which way up the device is held, from the accelerometer, as a direction 0..3:
 * 1 is upright portrait (the default), 2 turned a quarter clockwise, 3 upside down and 0 a quarter
 * counter-clockwise.
 * getDeviceDirection follows the device; getDirection holds still while a face is seen
 * (setFaceExist(true)), so detection keeps the direction its face was found in.
 */
public class OrientationSensor {
    public static final int DIRECTION_PORTRAIT = 1;

    private final OrientationEventListener listener;
    private volatile boolean running;
    private volatile int deviceDirection = DIRECTION_PORTRAIT;
    private volatile int direction = DIRECTION_PORTRAIT;
    private volatile boolean faceExist;

    public OrientationSensor(Context context) {
        // With a null context there is no listener, so start and stop only flip running and both
        // directions keep their last values.
        listener = context == null ? null : new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                onDegrees(orientation);
            }
        };
    }

    /**
     * Takes the device rotation in degrees clockwise from its natural orientation (as
     * OrientationEventListener gives it); ORIENTATION_UNKNOWN (-1, lying flat) keeps the last one.
     */
    void onDegrees(int degrees) {
        if (degrees < 0) {
            return;
        }
        // Rounds to the nearest quarter turn: 100 gives (145 / 90) % 4 = 1, and 350 gives 395 / 90
        // = 4, which wraps to 0.
        int quarter = ((degrees + 45) / 90) % 4;
        // Shifts by one so that no rotation maps to portrait: quarter 1 gives 2 and quarter 3
        // gives 0.
        deviceDirection = (quarter + 1) % 4;
        if (!faceExist) {
            direction = deviceDirection;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // A device that cannot detect orientation is never enabled, yet running still becomes
        // true.
        if (listener != null && listener.canDetectOrientation()) {
            listener.enable();
        }
        running = true;
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
        }
        running = false;
    }

    public int getDeviceDirection() {
        return deviceDirection;
    }

    public int getDirection() {
        return direction;
    }

    public void setFaceExist(boolean exist) {
        faceExist = exist;
        if (!exist) {
            direction = deviceDirection;
        }
    }
}
