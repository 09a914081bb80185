package com.renbenix.camerahd.fiction.main.face;

import android.graphics.PointF;

import com.renbenix.camerahd.fiction.main.constant.Rotation;

/**
 * Finds faces in the camera's preview frames and gives 106 landmark points for each.
 */
public interface FaceTracker {
    /** Starts the tracker's worker. */
    void start();

    /** Sets the most faces looked for, 1 to 5. */
    void setMode(int mode);

    /** Drops the faces found so far, e.g. after the preview size changed. */
    void reset();

    /** Quits the worker and drops the faces; start() makes a new worker. */
    void release();

    /**
     * Hands over an NV21 preview frame of width x height, shown rotated by rotation; flipV is the
     * renderer's vertical flip (true for the rear camera), false meaning a mirrored front preview.
     */
    void onPreviewFrame(int width, int height, Rotation rotation, boolean flipV, byte[] frame);

    /**
     * Fills out[face][0..105] with the landmarks in view pixels and returns the face count. The
     * preview is shown displayHeight pixels high, centred in the viewWidth x viewHeight view.
     */
    int getFacePoints(PointF[][] out, int displayHeight, int viewWidth, int viewHeight);

    /** Told when new faces are ready. */
    interface Callback {
        void requestRender();
    }
}
