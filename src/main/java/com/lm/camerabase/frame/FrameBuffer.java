/*
 * Keeps a pool of copied frame slots behind one lock. update fills a slot that is neither current
 * nor held, then publishes it as current. Every reader method goes through take, which counts the
 * thread as a reader of current and remembers the slot in a ThreadLocal until giveBack.
 * acquireFrame, getFrameInfo and getYuvData share that one per-thread hold, so a second take on a
 * thread moves its hold to the newest frame, and any of the release methods gives it back.
 */
package com.lm.camerabase.frame;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.lm.camerabase.fbo.CameraConfig;
import com.lm.camerabase.fbo.CameraSizes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest camera preview frame for the render thread (acquireFrame/releaseFrame,
 * getYuvData/recycle) and the detect thread (getFrameInfo/release). update copies the camera's
 * buffer into a slot no reader holds, so the camera can reuse its buffer at once and readers never
 * see a frame change under them. Each take must be given back on the thread that took it.
 */
public class FrameBuffer extends YuvPreviewFrame {
    /**
     * Guards slots, current and every readers count; held needs no lock because each thread sees
     * only its own entry.
     */
    private final Object lock = new Object();
    private final List<Slot> slots = new ArrayList<>();
    /**
     * The slot last published by update, or null before the first frame and after clear.
     */
    private Slot current;
    /**
     * The slot this thread is counted as a reader of; a thread holds at most one.
     */
    private final ThreadLocal<Slot> held = new ThreadLocal<>();

    private static class Slot {
        byte[] data;
        int width;
        int height;
        int rotation;
        int format;
        boolean mirror;
        /**
         * How many threads hold this slot; update reuses only a slot at zero that is not current.
         */
        int readers;
    }

    public FrameBuffer() {
    }

    /**
     * Takes a new frame. Its layout comes from what CameraConfig recorded for the camera (preview
     * size, format, rotation, mirroring); width and height are used when no size is recorded.
     */
    public void update(Camera camera, byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        CameraConfig config = CameraConfig.getInstance();
        CameraSizes.Size size = config.getCameraPreviewSize(camera);
        // A recorded size wins over the arguments, so width and height matter only when the config
        // has none for this camera.
        if (size.width > 0 && size.height > 0) {
            width = size.width;
            height = size.height;
        }
        int format = config.getCameraPixelFormat(camera);
        // A format of -1 falls back to NV21 and a negative rotation to 0, so every slot carries a
        // usable layout.
        if (format == -1) {
            format = ImageFormat.NV21;
        }
        int rotation = config.getCameraRotation(camera);
        if (rotation < 0) {
            rotation = 0;
        }
        boolean mirror = config.isCameraMirrored(camera);

        Slot slot;
        synchronized (lock) {
            slot = null;
            for (Slot s : slots) {
                // Skipping current keeps the published frame intact while the new one is written,
                // and skipping held slots keeps readers' pixels from changing under them.
                if (s != current && s.readers == 0) {
                    slot = s;
                    break;
                }
            }
            // The pool grows only when every slot is current or held, so its size follows how many
            // frames readers hold at once.
            if (slot == null) {
                slot = new Slot();
                slots.add(slot);
            }
            // No reader can take this slot until it is published below.
        }
        // The array is reallocated only when the frame's byte size changes, e.g. switching NV21
        // from 640x480 (460800 bytes) to 1280x720 (1382400 bytes).
        if (slot.data == null || slot.data.length != data.length) {
            slot.data = new byte[data.length];
        }
        // The copy runs outside the lock, so readers taking the current frame are not blocked by
        // it. The caller's array is free for reuse once update returns.
        System.arraycopy(data, 0, slot.data, 0, data.length);
        slot.width = width;
        slot.height = height;
        slot.rotation = rotation;
        slot.format = format;
        slot.mirror = mirror;
        synchronized (lock) {
            // Publishing under the lock makes the new pixels visible to the next take on any
            // thread and marks them as neither uploaded nor sampled.
            current = slot;
            needUpdate = true;
            sampled = false;
        }
    }

    public boolean hasFrame() {
        synchronized (lock) {
            return current != null;
        }
    }

    /**
     * Drops the frame; readers that hold it keep their pixels until they give them back.
     */
    public void clear() {
        synchronized (lock) {
            current = null;
            needUpdate = false;
            sampled = false;
            // Held slots stay in the list so their counts still balance on giveBack, after which
            // update can reuse them.
            for (int i = slots.size() - 1; i >= 0; i--) {
                if (slots.get(i).readers == 0) {
                    slots.remove(i);
                }
            }
        }
    }

    /**
     * Marks the held frame as already drawn and detected, so only frames that arrive after this
     * are uploaded again.
     */
    public void clearStatus() {
        synchronized (lock) {
            needUpdate = false;
            sampled = current != null;
        }
    }

    private Slot take() {
        synchronized (lock) {
            // Drops this thread's earlier hold first, so two takes without a giveBack never leave
            // an extra count behind.
            Slot previous = held.get();
            if (previous != null) {
                previous.readers--;
            }
            Slot slot = current;
            if (slot != null) {
                slot.readers++;
            }
            // When current is null the thread ends up holding nothing, so isValid and hasPixels
            // return false.
            held.set(slot);
            return slot;
        }
    }

    private void giveBack() {
        synchronized (lock) {
            Slot slot = held.get();
            // A giveBack with nothing held does nothing, so an extra release changes no count.
            if (slot != null) {
                slot.readers--;
                held.remove();
            }
        }
    }

    /**
     * Returns the latest frame, or null before the first one. Give it back with releaseFrame.
     */
    public FrameStore.FrameSnapshot acquireFrame() {
        Slot slot = take();
        if (slot == null) {
            return null;
        }
        FrameStore.FrameSnapshot snapshot = new FrameStore.FrameSnapshot();
        // wrap shares the slot's array rather than copying it, so the snapshot is good only until
        // releaseFrame; after that update may overwrite it.
        snapshot.data = ByteBuffer.wrap(slot.data);
        snapshot.width = slot.width;
        snapshot.height = slot.height;
        snapshot.rotation = slot.rotation;
        snapshot.format = slot.format;
        snapshot.flip = slot.mirror;
        return snapshot;
    }

    public void releaseFrame() {
        giveBack();
    }

    @Override
    public FrameInfo getFrameInfo() {
        Slot slot = take();
        if (slot == null) {
            return null;
        }
        FrameInfo info = new FrameInfo();
        info.data = ByteBuffer.wrap(slot.data);
        info.width = slot.width;
        info.height = slot.height;
        info.rotation = slot.rotation;
        info.format = slot.format;
        info.mirror = slot.mirror;
        return info;
    }

    @Override
    public boolean isValid() {
        // Reports only whether this thread holds a slot; a later update does not change it.
        return held.get() != null;
    }

    @Override
    public void release() {
        giveBack();
    }

    @Override
    public YuvBuffer.Data getYuvData() {
        Slot slot = take();
        if (slot == null) {
            return null;
        }
        YuvBuffer.Data yuv = new YuvBuffer.Data();
        yuv.data = ByteBuffer.wrap(slot.data);
        yuv.width = slot.width;
        yuv.height = slot.height;
        yuv.rotation = slot.rotation;
        yuv.frontCamera = slot.mirror;
        return yuv;
    }

    @Override
    public boolean hasPixels() {
        // needUpdate follows current, not the held slot, so this is true only while the thread
        // holds a slot and the latest frame is not yet marked uploaded.
        return needUpdate && held.get() != null;
    }

    @Override
    public void recycle() {
        giveBack();
    }
}
