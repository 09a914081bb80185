package com.renbenix.camerahd.fiction.main.glessential;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;

import com.renbenix.camerahd.fiction.main.camera.CameraDevice;
import com.renbenix.camerahd.fiction.main.camera.CameraSession;
import com.renbenix.camerahd.fiction.main.encoder.AudioEncoder;
import com.renbenix.camerahd.fiction.main.encoder.MediaMuxerWrapper;
import com.renbenix.camerahd.fiction.main.encoder.VideoEncoder;
import com.renbenix.camerahd.fiction.main.recorder.RecorderPair;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The camera screen's live state around the preview view: taps, swipes, flings and pinch zoom on
 * it, tap focus and the focus frame's state, exposure lock, the aspect ratio in use, preview
 * frame grabs and video recording.
 */
public class CameraState implements View.OnTouchListener {

    /** Focus states: idle, focusing, focused, settled (frame hidden), failed. */
    static final int FOCUS_IDLE = 0;
    static final int FOCUS_RUNNING = 1;
    static final int FOCUS_DONE = 2;
    static final int FOCUS_SETTLED = 3;
    static final int FOCUS_FAILED = 4;

    // A finger move of at least this is a swipe; a horizontal one faster than the speed a fling
    private static final float SWIPE_MIN_DP = 50.0f;
    private static final float FLING_DP_PER_SECOND = 1000.0f;
    // How long captureFrame waits for the GL thread
    private static final long CAPTURE_WAIT_MS = 300L;

    public interface TouchListener {
        void onTouchBegin();

        void onSingleTap(MotionEvent e);
    }

    public interface SwipeListener {
        void onSwipeUp();

        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();

        void onFlingLeft();

        void onFlingRight();
    }

    /** True while a pinch runs. */
    public static boolean isScaling;

    public TouchListener touchListener;
    public SwipeListener swipeListener;
    public CameraDevice cameraDevice;
    public GLRender renderer;
    public boolean hasFocusArea;
    public boolean pictureInProgress;
    public boolean hideOverlay;
    public Matrix cameraToPreviewMatrix = new Matrix();
    public Matrix previewToCameraMatrix = new Matrix();
    public int focusX;
    public int focusY;
    public int focusStatus = FOCUS_IDLE;
    public long pauseTime;
    public long totalPausedTime;
    public long focusStartTime = -1L;
    public long videoStartTime;
    public final Preview preview = new Preview();

    private final S10CamerahdActivity activity;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final float density;
    private String aspectRatio = "4x3";
    private float downX;
    private float downY;
    private long downTime;
    private boolean swiped;
    private float zoomShare;

    /**
     * Joins the renderer to the preview view (for requestRender) and, when the device is the
     * renderer's session, the session to the renderer (for new camera frames).
     */
    public CameraState(final S10CamerahdActivity activity, final GLRender renderer, final CameraDevice cameraDevice) {
        this.activity = activity;
        this.renderer = renderer;
        this.cameraDevice = cameraDevice;
        this.density = activity.getResources().getDisplayMetrics().density;
        renderer.glView = activity.glSurfaceView;
        if (cameraDevice instanceof CameraSession) {
            ((CameraSession) cameraDevice).setRenderer(renderer);
        }
        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                if (CameraState.this.touchListener != null && !CameraState.this.swiped) {
                    CameraState.this.touchListener.onSingleTap(e);
                }
                return true;
            }
        });
        this.scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                isScaling = true;
                CameraState.this.zoomShare = CameraState.this.currentZoomShare();
                return true;
            }

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                // Spreading the fingers by 10% moves the zoom by a tenth of its range
                CameraState.this.zoomShare = Math.max(0.0f, Math.min(1.0f, CameraState.this.zoomShare + detector.getScaleFactor() - 1.0f));
                if (CameraState.this.cameraDevice != null) {
                    CameraState.this.cameraDevice.setZoom(CameraState.this.zoomShare);
                    CameraState.this.activity.showZoom();
                }
                return true;
            }

            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
                isScaling = false;
            }
        });
    }

    /**
     * Down tells the touch listener; a tap goes to onSingleTap; a one-finger move of 50 dp or
     * more is a swipe (or, horizontally and faster than 1000 dp/s, a fling) in its main direction.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.downTime = event.getEventTime();
                this.swiped = false;
                if (this.touchListener != null) {
                    this.touchListener.onTouchBegin();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes it a pinch, never a swipe
                this.downTime = -1L;
                break;
            case MotionEvent.ACTION_UP:
                if (this.downTime >= 0L) {
                    this.detectSwipe(event);
                }
                break;
            default:
                break;
        }
        this.scaleDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    private void detectSwipe(final MotionEvent event) {
        final float dx = event.getX() - this.downX;
        final float dy = event.getY() - this.downY;
        if (this.swipeListener == null || Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_MIN_DP * this.density) {
            return;
        }
        this.swiped = true;
        if (Math.abs(dx) > Math.abs(dy)) {
            final long millis = Math.max(1L, event.getEventTime() - this.downTime);
            final boolean fast = Math.abs(dx) / this.density * 1000.0f / millis > FLING_DP_PER_SECOND;
            if (dx < 0.0f) {
                if (fast) {
                    this.swipeListener.onFlingLeft();
                }
                else {
                    this.swipeListener.onSwipeLeft();
                }
            }
            else if (fast) {
                this.swipeListener.onFlingRight();
            }
            else {
                this.swipeListener.onSwipeRight();
            }
        }
        else if (dy < 0.0f) {
            this.swipeListener.onSwipeUp();
        }
        else {
            this.swipeListener.onSwipeDown();
        }
    }

    /** The camera's zoom as a share 0..1 of its range. */
    private float currentZoomShare() {
        final CameraDevice device = this.cameraDevice;
        if (device == null) {
            return 0.0f;
        }
        synchronized (device) {
            try {
                if (device.camera != null) {
                    final Camera.Parameters params = device.camera.getParameters();
                    if (params.isZoomSupported() && params.getMaxZoom() > 0) {
                        return (float) params.getZoom() / params.getMaxZoom();
                    }
                }
            }
            catch (RuntimeException ex) {}
        }
        return 0.0f;
    }

    /** Stops a focus run; the focus frame goes away. */
    public void cancelFocus() {
        if (this.cameraDevice != null) {
            this.cameraDevice.cancelAutoFocus();
        }
        this.focusStatus = FOCUS_IDLE;
        this.focusStartTime = -1L;
    }

    /**
     * Maps the camera's focus space (-1000..1000 on both axes) to preview view pixels: mirrored
     * for the front camera, turned by the display orientation, then scaled to the view.
     */
    public void updateCameraToPreviewMatrix() {
        final View view = this.activity.glSurfaceView;
        final boolean front = this.cameraDevice != null && this.cameraDevice.isFront();
        this.cameraToPreviewMatrix.reset();
        this.cameraToPreviewMatrix.setScale(front ? -1.0f : 1.0f, 1.0f);
        this.cameraToPreviewMatrix.postRotate(this.getDisplayOrientation(front));
        this.cameraToPreviewMatrix.postScale(view.getWidth() / 2000.0f, view.getHeight() / 2000.0f);
        this.cameraToPreviewMatrix.postTranslate(view.getWidth() / 2.0f, view.getHeight() / 2.0f);
    }

    /** Degrees the camera image is turned on screen, from the sensor and display orientations. */
    private int getDisplayOrientation(final boolean front) {
        if (this.cameraDevice == null || this.cameraDevice.cameraId < 0) {
            return 0;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraDevice.cameraId, info);
        int degrees = 0;
        switch (this.activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (front) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Focuses once: focusing, then focused or failed when the camera answers. Without a focus
     * area the frame shows in the middle of the preview.
     */
    public void startAutoFocus() {
        if (!this.hasFocusArea) {
            this.focusX = this.activity.glSurfaceView.getWidth() / 2;
            this.focusY = this.activity.glSurfaceView.getHeight() / 2;
        }
        this.focusStatus = FOCUS_RUNNING;
        this.focusStartTime = System.currentTimeMillis();
        if (this.cameraDevice == null) {
            this.focusStatus = FOCUS_FAILED;
            return;
        }
        try {
            this.cameraDevice.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public final void onAutoFocus(final boolean success, final Camera camera) {
                    // A run cancelled or timed out meanwhile keeps its state
                    if (CameraState.this.focusStatus == FOCUS_RUNNING) {
                        CameraState.this.focusStatus = success ? FOCUS_DONE : FOCUS_FAILED;
                    }
                }
            });
        }
        catch (RuntimeException ex) {
            this.focusStatus = FOCUS_FAILED;
        }
    }

    /** appName is one of "flash_off", "flash_auto", "flash_on", "flash_torch". */
    public boolean isFlashModeSupported(final String appName) {
        return this.cameraDevice != null && this.cameraDevice.getSupportedFlashModes().contains(appName);
    }

    public void lockExposure() {
        if (this.cameraDevice != null) {
            this.cameraDevice.setAutoExposureLock(true);
        }
    }

    public void unlockExposure() {
        if (this.cameraDevice != null) {
            this.cameraDevice.setAutoExposureLock(false);
        }
    }

    /** Stops and starts the open camera's preview. */
    public void restartPreview() {
        final CameraDevice device = this.cameraDevice;
        if (device == null) {
            return;
        }
        synchronized (device) {
            if (device.camera == null) {
                return;
            }
            this.cancelFocus();
            try {
                device.camera.stopPreview();
                device.camera.startPreview();
                device.previewStarted = true;
            }
            catch (RuntimeException ex) {
                device.previewStarted = false;
            }
        }
    }

    /** The zoom as a multiplier, 1.0 without a camera. */
    public float getZoomValue() {
        return this.cameraDevice != null ? this.cameraDevice.getZoomRatio() : 1.0f;
    }

    /** True when ratio ("4x3", "1x1", "16x9" or "fs") is the one in use. */
    public boolean hasAspectRatio(final String ratio) {
        return this.aspectRatio.equals(ratio);
    }

    /**
     * Makes ratio the one in use. True for "fs" and "4x3", and for "1x1" or "16x9" when the camera
     * has a preview size of that shape.
     */
    public boolean setAspectRatio(final String ratio) {
        this.aspectRatio = ratio;
        if ("fs".equals(ratio) || "4x3".equals(ratio)) {
            return true;
        }
        final double shape;
        if ("1x1".equals(ratio)) {
            shape = 1.0;
        }
        else if ("16x9".equals(ratio)) {
            shape = 16.0 / 9.0;
        }
        else {
            return false;
        }
        final CameraDevice device = this.cameraDevice;
        if (device == null) {
            return false;
        }
        synchronized (device) {
            try {
                if (device.camera != null) {
                    for (final Camera.Size size : device.camera.getParameters().getSupportedPreviewSizes()) {
                        final double sizeShape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                        if (Math.abs(sizeShape - shape) < 0.02) {
                            return true;
                        }
                    }
                }
            }
            catch (RuntimeException ex) {}
        }
        return false;
    }

    /** Selects option n of the more menu (0 none, 1 to 6 the collage layouts) on the screen. */
    public void updateOption(final int option) {
        this.activity.selectMoreOption(option);
    }

    /**
     * Starts recording the rendered preview with sound to path. False when the encoders cannot
     * start; then no writer is set, so finishing reports the failure and removes the file.
     */
    public boolean startRecording(final String path) {
        if (this.renderer.recordWriter != null) {
            return false;
        }
        this.renderer.videoPath = path;
        this.renderer.recorderPair = null;
        this.videoStartTime = System.currentTimeMillis();
        this.totalPausedTime = 0L;
        this.pauseTime = 0L;
        // The encoder records what is drawn, so the surface's shape turns the video size set for the
        // camera in use (portrait: width < height); codecs want even sides
        final int width = (this.renderer.surfaceWidth > 0 ? this.renderer.surfaceWidth : this.activity.glSurfaceView.getWidth()) & ~1;
        final int height = (this.renderer.surfaceHeight > 0 ? this.renderer.surfaceHeight : this.activity.glSurfaceView.getHeight()) & ~1;
        if (width <= 0 || height <= 0) {
            return false;
        }
        final String size = PreferenceManager.getDefaultSharedPreferences(this.activity).getString(
                this.renderer.frontCamera ? "front_camera_video_size" : "rear_camera_video_size",
                this.renderer.frontCamera ? "video_size_hd" : "video_size_fhd");
        final int shortSide = "video_size_hd".equals(size) ? 720 : 1080;
        final int longSide = "video_size_1_1".equals(size) ? 1080 : "video_size_hd".equals(size) ? 1280 : 1920;
        MediaMuxerWrapper muxer = null;
        try {
            muxer = new MediaMuxerWrapper(path);
            final VideoEncoder video = new VideoEncoder(muxer, this.renderer.stateListener,
                    width < height ? shortSide : longSide, width < height ? longSide : shortSide);
            final AudioEncoder audio = new AudioEncoder(muxer, this.renderer.stateListener);
            muxer.prepare();
            muxer.startRecording();
            this.renderer.recorderPair = new RecorderPair(video, audio);
            this.renderer.recordWriter = muxer;
            return true;
        }
        catch (IOException | RuntimeException ex) {
            if (muxer != null) {
                muxer.stopRecording();
            }
            this.renderer.recorderPair = null;
            return false;
        }
    }

    /** Stops a recording whose start was never confirmed and deletes its file. */
    public void cancelRecording() {
        final MediaMuxerWrapper writer = this.renderer.recordWriter;
        if (!this.activity.isVideoRecording && writer != null) {
            this.renderer.recordWriter = null;
            this.renderer.recorderPair = null;
            writer.stopRecording();
            new File(writer.getOutputPath()).delete();
        }
    }

    /** Ends the recording through the renderer, which reports the file or the failure. */
    public void finishRecording() {
        this.renderer.stopRecording();
        this.renderer.recordWriter = null;
        this.renderer.recorderPair = null;
    }

    /** Grabs of the rendered preview. */
    public final class Preview {

        /**
         * Sets activity.previewBitmap to the frame on screen, read on the GL thread. When no frame
         * comes within 300 ms it is a black bitmap of the view's size.
         */
        public void captureFrame() {
            final GLSurfaceView view = CameraState.this.activity.glSurfaceView;
            final AtomicReference<Bitmap> frame = new AtomicReference<>();
            final CountDownLatch done = new CountDownLatch(1);
            try {
                view.queueEvent(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            final GLRender render = CameraState.this.renderer;
                            render.createSnapshotBitmap();
                            frame.set(render.flipBitmap(render.readSnapshot()));
                        }
                        catch (RuntimeException ex) {}
                        finally {
                            done.countDown();
                        }
                    }
                });
                done.await(CAPTURE_WAIT_MS, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            catch (RuntimeException ex) {}
            Bitmap result = frame.get();
            if (result == null) {
                result = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                result.eraseColor(Color.BLACK);
            }
            CameraState.this.activity.previewBitmap = result;
        }
    }
}
