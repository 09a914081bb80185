package com.renbenix.camerahd.fiction.main.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.renbenix.camerahd.fiction.main.constant.Rotation;
import com.renbenix.camerahd.fiction.main.glessential.GLRender;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera as the renderer drives it: opened onto the renderer's SurfaceTexture, previewing,
 * taking single photos and exposure bursts for HDR.
 */
public class CameraSession extends CameraDevice implements SurfaceTexture.OnFrameAvailableListener {

    // Longest preview side asked for; larger previews cost GPU time without a visible gain
    private static final int MAX_PREVIEW_SIDE = 1920;

    public static int pictureWidth;
    public static int pictureHeight;

    public GLRender.PhotoCallback photoCallback;
    public GLRender.BurstCallback burstCallback;
    public SurfaceTexture surfaceTexture;
    // The renderer's OES texture id; startPreview makes a new surfaceTexture on it after a release
    public int textureId = -1;
    public Rotation rotation = Rotation.NORMAL;
    private final Context context;
    private GLRender renderer;
    private int orientation;
    private int frameRotation;
    // Passing a shutter callback lets the platform play the shutter sound; the preview stops here
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public final void onShutter() {
            synchronized (CameraSession.this) {
                CameraSession.this.previewStarted = false;
            }
        }
    };

    public CameraSession(final Context context) {
        this.context = context;
    }

    public void setRenderer(final GLRender renderer) {
        this.renderer = renderer;
    }

    /**
     * The turn in degrees (0, 90, 180 or 270) that a frame read back from the portrait preview
     * needs, before its vertical flip, to stand upright as the device was held for the last
     * picture asked for.
     */
    public int getOrientation() {
        return this.frameRotation;
    }

    /**
     * Opens the back or front camera, takes its orientation and sets the largest picture size and
     * a preview size of the same shape.
     */
    public synchronized void openCamera(final boolean front) {
        if (!this.open(front)) {
            return;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        this.orientation = info.orientation;
        switch (info.orientation) {
            case 90:
                this.rotation = Rotation.ROTATION_90;
                break;
            case 180:
                this.rotation = Rotation.ROTATION_180;
                break;
            case 270:
                this.rotation = Rotation.ROTATION_270;
                break;
            default:
                this.rotation = Rotation.NORMAL;
                break;
        }
        try {
            final Camera.Parameters params = this.camera.getParameters();
            final Camera.Size picture = chooseBestSize(params.getSupportedPictureSizes());
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            final Camera.Size chosen = params.getPictureSize();
            pictureWidth = chosen.width;
            pictureHeight = chosen.height;
            final Camera.Size preview = choosePreviewSize(params.getSupportedPreviewSizes(), chosen);
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            final List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            this.camera.setParameters(params);
        }
        catch (RuntimeException ex) {}
    }

    /**
     * Starts the preview into surfaceTexture (made anew on textureId after a release, when set).
     * Each preview frame goes to the renderer for the preview size and face tracking.
     */
    public synchronized void startPreview() {
        if (this.camera == null) {
            return;
        }
        try {
            if (this.surfaceTexture == null && this.textureId >= 0) {
                this.surfaceTexture = new SurfaceTexture(this.textureId);
                this.surfaceTexture.setOnFrameAvailableListener(this);
            }
            if (this.surfaceTexture != null) {
                this.camera.setPreviewTexture(this.surfaceTexture);
            }
            this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public final void onPreviewFrame(final byte[] data, final Camera frameCamera) {
                    final GLRender target = CameraSession.this.renderer;
                    if (target != null) {
                        target.enqueueCommand(0, data, frameCamera);
                    }
                }
            });
            this.camera.startPreview();
            this.previewStarted = true;
        }
        catch (IOException | RuntimeException ex) {
            this.previewStarted = false;
        }
    }

    public synchronized void stopPreview() {
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
            }
            catch (RuntimeException ex) {}
        }
        this.previewStarted = false;
    }

    /** Closes the camera and releases its SurfaceTexture. */
    public synchronized void releaseCamera() {
        this.close();
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
    }

    /** Latches the newest camera frame into the OES texture and copies its transform into m. */
    public void updateTexImage(final float[] m) {
        if (this.surfaceTexture != null) {
            this.surfaceTexture.updateTexImage();
            this.surfaceTexture.getTransformMatrix(m);
        }
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture texture) {
        if (this.renderer != null) {
            this.renderer.requestRender();
        }
    }

    /**
     * Takes a JPEG; its bytes go to photoCallback and the preview starts again. If the camera
     * cannot take it, the photo is made from the rendered preview instead.
     */
    public void takePicture() {
        final Camera target = this.camera;
        if (target == null || this.photoCallback == null) {
            return;
        }
        try {
            this.setJpegRotation(target);
            target.takePicture(this.shutterCallback, null, new Camera.PictureCallback() {
                @Override
                public final void onPictureTaken(final byte[] data, final Camera shotCamera) {
                    CameraSession.this.resumePreview(target);
                    if (CameraSession.this.photoCallback != null) {
                        CameraSession.this.photoCallback.onPictureTaken(data);
                    }
                }
            });
        }
        catch (RuntimeException ex) {
            this.photoCallback.onPreviewCapture();
        }
    }

    /**
     * Takes count JPEGs, one after another, with the exposure compensation spread from the
     * camera's minimum to its maximum (e.g. -6, 0, 6 for three), then hands them to
     * burstCallback. The exposure goes back to what it was. A failed shot ends the burst early
     * with the shots taken so far.
     */
    public void takeBurst(final int count) {
        final Camera target = this.camera;
        if (target == null || this.burstCallback == null || count < 1) {
            return;
        }
        final int original;
        final int min;
        final int max;
        try {
            final Camera.Parameters params = target.getParameters();
            original = params.getExposureCompensation();
            min = params.getMinExposureCompensation();
            max = params.getMaxExposureCompensation();
        }
        catch (RuntimeException ex) {
            this.burstCallback.onBurstTaken(new ArrayList<byte[]>());
            return;
        }
        this.setJpegRotation(target);
        this.takeBurstShot(target, 0, count, min, max, original, new ArrayList<byte[]>());
    }

    private void takeBurstShot(final Camera target, final int index, final int count, final int min, final int max,
            final int original, final List<byte[]> shots) {
        try {
            this.setExposureCompensation(target, count > 1 ? min + (max - min) * index / (count - 1) : original);
            target.takePicture(this.shutterCallback, null, new Camera.PictureCallback() {
                @Override
                public final void onPictureTaken(final byte[] data, final Camera shotCamera) {
                    shots.add(data);
                    CameraSession.this.resumePreview(target);
                    if (index + 1 < count) {
                        CameraSession.this.takeBurstShot(target, index + 1, count, min, max, original, shots);
                        return;
                    }
                    CameraSession.this.finishBurst(target, original, shots);
                }
            });
        }
        catch (RuntimeException ex) {
            this.finishBurst(target, original, shots);
        }
    }

    private void finishBurst(final Camera target, final int original, final List<byte[]> shots) {
        this.setExposureCompensation(target, original);
        if (this.burstCallback != null) {
            this.burstCallback.onBurstTaken(shots);
        }
    }

    private synchronized void setExposureCompensation(final Camera target, final int value) {
        if (target != this.camera) {
            return;
        }
        try {
            final Camera.Parameters params = target.getParameters();
            params.setExposureCompensation(value);
            target.setParameters(params);
        }
        catch (RuntimeException ex) {}
    }

    /** A JPEG ends its preview; it starts again unless the camera was closed meanwhile. */
    private synchronized void resumePreview(final Camera target) {
        if (target != this.camera) {
            return;
        }
        try {
            target.startPreview();
            this.previewStarted = true;
        }
        catch (RuntimeException ex) {
            this.previewStarted = false;
        }
    }

    /**
     * Asks for the JPEG turned by the sensor and the device orientation, so it comes out upright,
     * and turns the size and rotation of pictures made from the preview the same way.
     */
    private synchronized void setJpegRotation(final Camera target) {
        int device = 0;
        if (this.context instanceof S10CamerahdActivity && ((S10CamerahdActivity) this.context).orientationTracker != null) {
            device = ((S10CamerahdActivity) this.context).orientationTracker.orientation;
        }
        final int jpegRotation = this.isFront() ? (this.orientation - device + 360) % 360 : (this.orientation + device) % 360;
        // The read-back frame is flipped after its turn, which reverses the turn's direction
        this.frameRotation = (360 - device) % 360;
        // Pictures made from the preview take the preview's upright shape: portrait unless held sideways
        final int shortSide = Math.min(pictureWidth, pictureHeight);
        final int longSide = Math.max(pictureWidth, pictureHeight);
        pictureWidth = device % 180 == 0 ? shortSide : longSide;
        pictureHeight = device % 180 == 0 ? longSide : shortSide;
        try {
            final Camera.Parameters params = target.getParameters();
            params.setRotation(jpegRotation);
            target.setParameters(params);
        }
        catch (RuntimeException ex) {}
    }

    /** The camera's picture sizes, or null when no camera is open. */
    public synchronized CameraSpec getCameraSpec() {
        if (this.camera == null) {
            return null;
        }
        try {
            final List<Camera.Size> sizes = this.camera.getParameters().getSupportedPictureSizes();
            if (sizes == null || sizes.isEmpty()) {
                return null;
            }
            return new CameraSpec(sizes);
        }
        catch (RuntimeException ex) {
            return null;
        }
    }

    /** The size with the most pixels, or null for no sizes. */
    public static Camera.Size chooseBestSize(final List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (final Camera.Size size : sizes) {
                if (best == null || (long) size.width * size.height > (long) best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The largest preview size of the picture's shape whose long side fits MAX_PREVIEW_SIDE;
     * failing that, the largest that fits; null when none fits.
     */
    private static Camera.Size choosePreviewSize(final List<Camera.Size> sizes, final Camera.Size picture) {
        if (sizes == null) {
            return null;
        }
        final double shape = (double) Math.max(picture.width, picture.height) / Math.min(picture.width, picture.height);
        final List<Camera.Size> fitting = new ArrayList<>();
        final List<Camera.Size> sameShape = new ArrayList<>();
        for (final Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) > MAX_PREVIEW_SIDE) {
                continue;
            }
            fitting.add(size);
            final double sizeShape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(sizeShape - shape) < 0.05) {
                sameShape.add(size);
            }
        }
        return chooseBestSize(sameShape.isEmpty() ? fitting : sameShape);
    }

    /** What the camera offers, as far as the renderer asks. */
    public static final class CameraSpec {
        public final List<Camera.Size> pictureSizes;

        public CameraSpec(final List<Camera.Size> pictureSizes) {
            this.pictureSizes = pictureSizes;
        }
    }

    /** A picture size in pixels. */
    public static final class PictureSize {
        public final int width;
        public final int height;

        public PictureSize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }
}
