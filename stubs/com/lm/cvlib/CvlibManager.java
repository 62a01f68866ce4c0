// Stand-in for the maker's native face and hand detector library (com.lm.cvlib):
// it keeps the abilities and tracking switches it is given and finds nothing (a result with no
// faces and no hands).
package com.lm.cvlib;

import android.content.Context;

import com.lm.cvlib.common.TTDetectResult;

public class CvlibManager {
    private static ICvlibLog logger;

    private final Context context;
    private final boolean detectVideo;
    private final boolean detectFace;
    private final Ability ability = new Ability();
    private final Track track = new Track();
    private int faceDetectInterval;
    private float slamX;
    private float slamY;
    private boolean destroyed;

    public interface ICvlibLog {
        void i(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable throwable);

        void d(String tag, String msg);
    }

    public static void setLogger(ICvlibLog log) {
        logger = log;
    }

    CvlibManager(Builder builder) {
        this.context = builder.context;
        this.detectVideo = builder.detectVideo;
        this.detectFace = builder.detectFace;
        if (logger != null) {
            logger.i("CvlibManager", "created, video " + detectVideo + ", face " + detectFace);
        }
    }

    public static class Builder {
        private Context context;
        private boolean detectVideo;
        private boolean detectFace;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder detectVideo() {
            detectVideo = true;
            return this;
        }

        public Builder detectFace() {
            detectFace = true;
            return this;
        }

        public CvlibManager create() {
            return new CvlibManager(this);
        }
    }

    /**
     * Detects in an RGBA image of width x height; the stand-in finds nothing.
     */
    public TTDetectResult doDetect(byte[] rgba, int format, int direction, int width, int height) {
        TTDetectResult result = new TTDetectResult();
        result.resultCode = destroyed ? -1 : 0;
        return result;
    }

    public void setTtFaceDetectInterval(int interval) {
        faceDetectInterval = interval;
    }

    public void updateSlamLocation(float x, float y) {
        slamX = x;
        slamY = y;
    }

    public void destroy() {
        destroyed = true;
    }

    public Ability editAbility() {
        return ability;
    }

    public Track editTrack() {
        return track;
    }

    public static class Ability {
        public boolean ttPortrait, ttHair, hand, handOption, faceAttribute, sky, catFace, mug, slam, skeleton;

        public void setEnableTtPortrait(boolean b) { ttPortrait = b; }
        public void setEnableTtHair(boolean b) { ttHair = b; }
        public void setEnableHand(boolean enable, boolean option) { hand = enable; handOption = option; }
        public void setEnableFaceAttribute(boolean b) { faceAttribute = b; }
        public void setEnableSky(boolean b) { sky = b; }
        public void setEnableCatFace(boolean b) { catFace = b; }
        public void setEnableMug(boolean b) { mug = b; }
        public void setEnableSlam(boolean b) { slam = b; }
        public void setEnableSkeleton(boolean b) { skeleton = b; }
        public void commit() { }
    }

    public static class Track {
        public boolean faceExtra, iris, hand, handCongretulate, handFingerheart, handGood, handHoldUp, handLove, handPalm;

        public void setEnableFaceExtra(boolean b) { faceExtra = b; }
        public void setEnableIris(boolean b) { iris = b; }
        public void setEnableHand(boolean b) { hand = b; }
        public void setEnableHandCongretulate(boolean b) { handCongretulate = b; }
        public void setEnableHandFingerheart(boolean b) { handFingerheart = b; }
        public void setEnableHandGood(boolean b) { handGood = b; }
        public void setEnableHandHoldUp(boolean b) { handHoldUp = b; }
        public void setEnableHandLove(boolean b) { handLove = b; }
        public void setEnableHandPalm(boolean b) { handPalm = b; }
        public void commit() { }
    }
}
