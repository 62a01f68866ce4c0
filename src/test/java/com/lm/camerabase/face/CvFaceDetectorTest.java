/*
 * Tests CvFaceDetector.fillFrame, which maps the last detection result into view coordinates. The
 * result and the sample size are planted in its private fields by reflection. The mapping scales
 * the sample to cover the view and crops the overflow equally on both sides. It is expected to
 * copy each face's id and yaw, cap faces at maxFaces, carry hands across, and give zero counts
 * when there is no result.
 */
package com.lm.camerabase.face;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.lm.camerabase.detect.Frame;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the camera library needs no app class
public class CvFaceDetectorTest {
    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in CvFaceDetector itself, and throws
        // NoSuchFieldException if one is renamed.
        Field f = CvFaceDetector.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void fillFrameMapsAResultIntoTheCentreCroppedView() throws Exception {
        TTFaceInfoBase face = new TTFaceInfoBase();
        face.ID = 7;
        face.yaw = 10f;
        face.rect = new TTRect(45, 80, 135, 240);
        face.points_array = new TTPoint[]{new TTPoint(90, 160), new TTPoint(0, 0)};
        TTHand hand = new TTHand();
        hand.rect = new TTRect(0, 0, 180, 320);
        TTDetectResult result = new TTDetectResult();
        result.faceCount = 2;
        // Two entries (the same face twice), so the count of 2 is backed by real data and the cap
        // is what brings it to 1.
        result.faceInfoBases = new TTFaceInfoBase[]{face, face};
        result.faceInfoExtras = new TTFaceInfoExtra[2];
        result.handCount = 1;
        result.hands = new TTHand[]{hand};

        CvFaceDetector detector = CvFaceDetector.getInstance();
        detector.setMaxFaces(1);
        // The three fields are written under the detector's monitor, so they change together for
        // any code that also locks on the detector.
        synchronized (detector) {
            set(detector, "lastResult", result);
            set(detector, "frameWidth", 180);
            set(detector, "frameHeight", 320);
        }
        Frame frame = new Frame();
        // A 180x320 sample on a 1080x2160 view: the view widens to 1215 and 67 px fall off each side.
        int faces = detector.fillFrame(frame, 1080, 2160);

        assertEquals(1, faces);  // capped by maxFaces
        // Scale is max(1080/180, 2160/320) = 6.75 with a 67 px shift: left 45*6.75-67 = 236.75
        // gives 236, right 135*6.75-67 = 844.25 gives 844, and top and bottom are 80*6.75 = 540
        // and 240*6.75 = 1620.
        assertEquals(new Rect(236, 540, 844, 1620), frame.faceRect);
        // Point (90, 160) maps to 90*6.75-67 = 540.5 and 160*6.75 = 1080.
        assertEquals(540.5f, frame.faces[0].getPoints()[0].x, 0.01f);
        assertEquals(1080f, frame.faces[0].getPoints()[0].y, 0.01f);
        // Point (0, 0) lands at -67: points cropped off the view are kept with negative
        // coordinates, not clamped.
        assertEquals(-67f, frame.faces[0].getPoints()[1].x, 0.01f);
        assertEquals(7, frame.faces[0].id);
        assertEquals(10f, frame.faces[0].yaw, 0f);
        assertEquals(1, frame.handCount);
        // The hand covering the whole sample becomes -67 to 1215-67 = 1148 wide and the full 2160
        // high.
        assertEquals(new Rect(-67, 0, 1148, 2160), frame.hands[0].rect);

        // No result: no faces, and the view is left as it was.
        synchronized (detector) {
            set(detector, "lastResult", null);
        }
        assertEquals(0, detector.fillFrame(frame, 1080, 2160));
        assertEquals(0, frame.faceCount);
        assertEquals(0, frame.handCount);
    }
}
