package com.renbenix.camerahd.fiction.main.face.impl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.renbenix.camerahd.fiction.main.constant.Rotation;
import com.renbenix.camerahd.fiction.main.face.FaceTracker;
import com.renbenix.camerahd.fiction.main.util.TextureRotationUtil;

/**
 * Stand-in for a 106-point face landmark tracker. It finds faces in the preview frames with
 * android.media.FaceDetector (eyes midpoint and distance) on a worker thread, and spreads a face
 * shape built from those over the 106 slots: 0-32 jaw, 33-50 brows, 51-59 nose, 60-77 eyes,
 * 78-97 mouth, 98-103 forehead, 104-105 pupils.
 */
public class FaceTrackerImpl implements FaceTracker {
    private static final String TAG = "FaceTrackerImpl";
    private static final int MAX_FACES = 5;
    /** Longer side of the grey image searched, in pixels. */
    private static final int SEARCH_SIZE = 320;

    private final FaceTracker.Callback callback;
    private final Object lock = new Object();
    /** Per face: eyes midpoint x and y (0..1 of the shown frame) and eye distance (0..1 of its width). */
    private final float[][] faces = new float[MAX_FACES][3];
    private int faceCount;
    private int maxFaces = MAX_FACES;
    private Handler handler;
    private boolean busy;
    /** Bumped by reset() so a search already running is dropped. */
    private int generation;
    private FaceDetector detector;
    private int detectorWidth;
    private int detectorHeight;
    private int detectorFaces;

    public FaceTrackerImpl(final FaceTracker.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        synchronized (this.lock) {
            if (this.handler != null) {
                return;
            }
            final HandlerThread thread = new HandlerThread("face-tracker");
            thread.setDaemon(true);
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }
    }

    /** mode is the most faces looked for, kept within 1..5. */
    @Override
    public void setMode(final int mode) {
        synchronized (this.lock) {
            this.maxFaces = Math.max(1, Math.min(MAX_FACES, mode));
        }
    }

    @Override
    public void reset() {
        synchronized (this.lock) {
            this.faceCount = 0;
            ++this.generation;
        }
    }

    /** Quits the worker once its queued search is done (its result is dropped) and forgets the faces. */
    @Override
    public void release() {
        synchronized (this.lock) {
            if (this.handler != null) {
                this.handler.getLooper().quitSafely();
                this.handler = null;
            }
            this.faceCount = 0;
            ++this.generation;
        }
    }

    /**
     * Unless a search is running, takes a small grey copy of the frame turned the way it is shown
     * (mirrored too for the front camera) and searches it on the worker.
     */
    @Override
    public void onPreviewFrame(final int width, final int height, final Rotation rotation, final boolean flipV, final byte[] frame) {
        final int searchGeneration;
        final int wanted;
        final Handler worker;
        synchronized (this.lock) {
            if (this.handler == null || this.busy || frame == null || width <= 0 || height <= 0 || frame.length < width * height) {
                return;
            }
            this.busy = true;
            searchGeneration = this.generation;
            wanted = this.maxFaces;
            worker = this.handler;
        }
        final boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        final int shownWidth = sideways ? height : width;
        final int shownHeight = sideways ? width : height;
        final float scale = Math.min(1.0f, (float) SEARCH_SIZE / Math.max(shownWidth, shownHeight));
        final int w = Math.max(2, Math.round(shownWidth * scale) & ~1);
        final int h = Math.max(1, Math.round(shownHeight * scale));
        // Corners (top-left, bottom-left, top-right) of the shown image in frame coordinates.
        final float[] c = TextureRotationUtil.getRotation(rotation, false, !flipV);
        final int[] pixels = new int[w * h];
        for (int y = 0; y < h; ++y) {
            final float v = (y + 0.5f) / h;
            for (int x = 0; x < w; ++x) {
                final float u = (x + 0.5f) / w;
                final float s = c[0] + u * (c[4] - c[0]) + v * (c[2] - c[0]);
                final float t = c[1] + u * (c[5] - c[1]) + v * (c[3] - c[1]);
                final int sx = Math.min(width - 1, (int) (s * width));
                final int sy = Math.min(height - 1, (int) (t * height));
                final int luma = frame[sy * width + sx] & 0xff;
                pixels[y * w + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        final boolean posted = worker.post(new Runnable() {
            @Override
            public final void run() {
                FaceTrackerImpl.this.search(pixels, w, h, wanted, searchGeneration);
            }
        });
        if (!posted) {
            // The worker quit meanwhile (release())
            synchronized (this.lock) {
                this.busy = false;
            }
        }
    }

    private void search(final int[] pixels, final int w, final int h, final int wanted, final int searchGeneration) {
        final FaceDetector.Face[] found = new FaceDetector.Face[wanted];
        int count = 0;
        try {
            if (this.detector == null || this.detectorWidth != w || this.detectorHeight != h || this.detectorFaces != wanted) {
                this.detector = new FaceDetector(w, h, wanted);
                this.detectorWidth = w;
                this.detectorHeight = h;
                this.detectorFaces = wanted;
            }
            final Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
            count = this.detector.findFaces(bitmap, found);
            bitmap.recycle();
        }
        catch (RuntimeException e) {
            Log.e(TAG, "face search failed", e);
        }
        synchronized (this.lock) {
            this.busy = false;
            if (searchGeneration != this.generation) {
                return;
            }
            final PointF mid = new PointF();
            this.faceCount = 0;
            for (int i = 0; i < count; ++i) {
                if (found[i] == null) {
                    continue;
                }
                found[i].getMidPoint(mid);
                final float[] face = this.faces[this.faceCount++];
                face[0] = mid.x / w;
                face[1] = mid.y / h;
                face[2] = found[i].eyesDistance() / w;
            }
        }
        this.callback.requestRender();
    }

    @Override
    public int getFacePoints(final PointF[][] out, final int displayHeight, final int viewWidth, final int viewHeight) {
        synchronized (this.lock) {
            final int count = Math.min(this.faceCount, out.length);
            final int shownHeight = displayHeight > 0 ? displayHeight : viewHeight;
            final float top = (viewHeight - shownHeight) / 2.0f;
            for (int i = 0; i < count; ++i) {
                final float[] face = this.faces[i];
                fillFace(out[i], face[0] * viewWidth, top + face[1] * shownHeight, face[2] * viewWidth);
            }
            return count;
        }
    }

    /** Lays the 106 points out around the eyes' midpoint (cx, cy), scaled by the eye distance d. */
    private static void fillFace(final PointF[] p, final float cx, final float cy, final float d) {
        final float pi = (float) Math.PI;
        int i = arc(p, 0, 33, cx, cy + 0.3f * d, 1.05f * d, 1.45f * d, pi, 0.0f);
        i = arc(p, i, 9, cx - 0.5f * d, cy - 0.35f * d, 0.35f * d, 0.1f * d, pi, 2.0f * pi);
        i = arc(p, i, 9, cx + 0.5f * d, cy - 0.35f * d, 0.35f * d, 0.1f * d, pi, 2.0f * pi);
        i = arc(p, i, 5, cx, cy + 0.35f * d, 0.0f, 0.35f * d, -pi / 2.0f, pi / 2.0f);
        i = arc(p, i, 4, cx, cy + 0.7f * d, 0.25f * d, 0.08f * d, pi, 0.0f);
        i = arc(p, i, 9, cx - 0.5f * d, cy, 0.22f * d, 0.09f * d, 0.0f, 2.0f * pi * 8.0f / 9.0f);
        i = arc(p, i, 9, cx + 0.5f * d, cy, 0.22f * d, 0.09f * d, 0.0f, 2.0f * pi * 8.0f / 9.0f);
        i = arc(p, i, 12, cx, cy + 1.0f * d, 0.45f * d, 0.18f * d, 0.0f, 2.0f * pi * 11.0f / 12.0f);
        i = arc(p, i, 8, cx, cy + 1.0f * d, 0.3f * d, 0.07f * d, 0.0f, 2.0f * pi * 7.0f / 8.0f);
        i = arc(p, i, 6, cx, cy - 0.35f * d, 0.9f * d, 0.6f * d, 1.2f * pi, 1.8f * pi);
        p[i].set(cx - 0.5f * d, cy);
        p[i + 1].set(cx + 0.5f * d, cy);
    }

    /** Puts count points on an elliptical arc from angle a0 to a1 (y down), starting at slot start. */
    private static int arc(final PointF[] p, final int start, final int count, final float cx, final float cy,
            final float rx, final float ry, final float a0, final float a1) {
        for (int k = 0; k < count; ++k) {
            final double a = a0 + (a1 - a0) * k / (count - 1);
            p[start + k].set(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a));
        }
        return start + count;
    }
}
