/*
 * Wraps one open legacy camera: open picks a camera by facing, close releases it, and the other
 * methods read, change and write back its Camera.Parameters under the object lock.
 * RuntimeExceptions from the driver are swallowed, so a failing call leaves that setting as it
 * was. Flash mode and exposure lock are kept in fields even while no camera is open, and open
 * applies them to each newly opened camera, so they carry over when switching between back and
 * front. App flash names are translated to and from platform constants through FLASH_MODES. With
 * no camera open, most getters return a neutral value (false, an empty list, 1.0), while autoFocus
 * throws.
 */
package com.renbenix.camerahd.fiction.main.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The open android.hardware.Camera and its parameters. Callers lock on the object itself while
 * they look at previewStarted and change the camera.
 */
public class CameraDevice {

    /**
     * Each row pairs an app name with its platform constant; the row order is the order in which
     * getSupportedFlashModes lists names.
     */
    private static final String[][] FLASH_MODES = {
            { "flash_off", Camera.Parameters.FLASH_MODE_OFF },
            { "flash_auto", Camera.Parameters.FLASH_MODE_AUTO },
            { "flash_on", Camera.Parameters.FLASH_MODE_ON },
            { "flash_torch", Camera.Parameters.FLASH_MODE_TORCH } };

    public Camera camera;
    /**
     * -1 means no camera is open; close resets it and isFront checks it.
     */
    public int cameraId = -1;
    public boolean previewStarted;
    // The flash mode and exposure lock the app set last; open sets them again on the new camera
    private String flashMode;
    private boolean exposureLocked;

    /**
     * Opens the first back (front false) or front camera. False when there is none or it cannot
     * be opened.
     */
    public synchronized boolean open(final boolean front) {
        // Closing first releases any previous camera, so a failed open leaves none open and
        // cameraId at -1.
        this.close();
        final int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // The search stops at the first camera of the wanted facing; if that one fails to open, a
        // later camera with the same facing is not tried.
        for (int id = 0; id < Camera.getNumberOfCameras(); ++id) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    this.camera = Camera.open(id);
                }
                catch (RuntimeException ex) {
                    return false;
                }
                if (this.camera == null) {
                    return false;
                }
                this.cameraId = id;
                // Applies the remembered settings; while flashMode is still null, no row matches
                // and the flash is left alone.
                this.setFlashMode(this.flashMode);
                this.setAutoExposureLock(this.exposureLocked);
                return true;
            }
        }
        return false;
    }

    public synchronized void close() {
        if (this.camera != null) {
            try {
                // Failures while stopping are ignored so that release below still runs.
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
            }
            catch (RuntimeException ex) {}
            this.camera.release();
            this.camera = null;
        }
        this.cameraId = -1;
        this.previewStarted = false;
    }

    public synchronized boolean isFront() {
        // With no camera open, the answer is back-facing.
        if (this.cameraId < 0) {
            return false;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Sets an app flash name ("flash_off", "flash_auto", "flash_on", "flash_torch").
     */
    public synchronized void setFlashMode(final String mode) {
        // Stored before the null check, so a mode set while closed takes effect at the next open.
        this.flashMode = mode;
        if (this.camera == null) {
            return;
        }
        // A name not in the table is stored but sends nothing; a known name the camera lacks
        // leaves the parameters unchanged.
        for (final String[] pair : FLASH_MODES) {
            if (pair[0].equals(mode)) {
                try {
                    final Camera.Parameters params = this.camera.getParameters();
                    final List<String> supported = params.getSupportedFlashModes();
                    if (supported != null && supported.contains(pair[1])) {
                        params.setFlashMode(pair[1]);
                        this.camera.setParameters(params);
                    }
                }
                catch (RuntimeException ex) {}
                return;
            }
        }
    }

    /** The app names of the flash modes the camera supports; empty when it has none. */
    public synchronized List<String> getSupportedFlashModes() {
        final List<String> names = new ArrayList<>();
        if (this.camera == null) {
            return names;
        }
        try {
            final List<String> supported = this.camera.getParameters().getSupportedFlashModes();
            if (supported != null) {
                // Walks the table rather than the camera's list, so names come out in table order
                // and platform modes without an app name are left out.
                for (final String[] pair : FLASH_MODES) {
                    if (supported.contains(pair[1])) {
                        names.add(pair[0]);
                    }
                }
            }
        }
        catch (RuntimeException ex) {}
        return names;
    }

    /**
     * ratio 0..1 is the share of the camera's zoom range, e.g. 0.5 of max zoom 60 sets zoom 30.
     */
    public synchronized void setZoom(final float ratio) {
        if (this.camera == null) {
            return;
        }
        try {
            final Camera.Parameters params = this.camera.getParameters();
            if (params.isZoomSupported()) {
                // Out-of-range ratios are clamped: 1.3 gives the max zoom and -0.2 gives 0.
                // Rounding: 0.33 of 60 is 19.8, so zoom 20.
                final float clamped = Math.max(0.0f, Math.min(1.0f, ratio));
                params.setZoom(Math.round(clamped * params.getMaxZoom()));
                this.camera.setParameters(params);
            }
        }
        catch (RuntimeException ex) {}
    }

    /** The current zoom as a multiplier, e.g. 2.0 for a zoom ratio of 200; 1.0 without zoom. */
    public synchronized float getZoomRatio() {
        if (this.camera == null) {
            return 1.0f;
        }
        try {
            final Camera.Parameters params = this.camera.getParameters();
            final List<Integer> ratios = params.getZoomRatios();
            // getZoom is an index into getZoomRatios, whose values are in hundredths; index 3 of
            // [100, 120, 150, 200] gives 2.0. The size check keeps an out-of-range index from
            // being read.
            if (params.isZoomSupported() && ratios != null && params.getZoom() < ratios.size()) {
                return ratios.get(params.getZoom()) / 100.0f;
            }
        }
        catch (RuntimeException ex) {}
        return 1.0f;
    }

    /**
     * Uses the areas for focus, and for metering where the camera meters by area. False when the
     * camera has no focus areas.
     */
    public synchronized boolean setFocusAreas(final List<Camera.Area> areas) {
        if (this.camera == null) {
            return false;
        }
        try {
            final Camera.Parameters params = this.camera.getParameters();
            // Returns before any change, so metering areas stay as they were too.
            if (params.getMaxNumFocusAreas() <= 0) {
                return false;
            }
            params.setFocusAreas(areas);
            // Metering areas are set only when the camera reports at least one.
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            this.camera.setParameters(params);
            return true;
        }
        catch (RuntimeException ex) {
            return false;
        }
    }

    public synchronized void autoFocus(final Camera.AutoFocusCallback callback) {
        if (this.camera == null) {
            // This is the only method here that throws when the camera is closed, and exceptions
            // from the camera's own autoFocus pass through unchanged.
            throw new IllegalStateException("camera not open");
        }
        this.camera.autoFocus(callback);
    }

    public synchronized void cancelAutoFocus() {
        if (this.camera != null) {
            try {
                this.camera.cancelAutoFocus();
            }
            catch (RuntimeException ex) {}
        }
    }

    public synchronized void setAutoExposureLock(final boolean lock) {
        // Remembered before the null check, like flashMode, so open can apply it later.
        this.exposureLocked = lock;
        if (this.camera == null) {
            return;
        }
        try {
            final Camera.Parameters params = this.camera.getParameters();
            // When the lock is unsupported, the value is only remembered.
            if (params.isAutoExposureLockSupported()) {
                params.setAutoExposureLock(lock);
                this.camera.setParameters(params);
            }
        }
        catch (RuntimeException ex) {}
    }

    public synchronized boolean isAutoExposureLocked() {
        if (this.camera == null) {
            return false;
        }
        try {
            // Reads the camera rather than the remembered field, so this can differ from
            // exposureLocked when the lock is unsupported.
            return this.camera.getParameters().getAutoExposureLock();
        }
        catch (RuntimeException ex) {
            return false;
        }
    }
}
