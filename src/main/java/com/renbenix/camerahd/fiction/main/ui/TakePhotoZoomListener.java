/*
 * Applies zoom changes from the take-photo button to the camera device and shows the current zoom
 * as text. It hides the shutter view and zoom indicator during zooming and brings them back on
 * release unless zoom mode is active.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.fiction.main.camera.CameraDevice;
import com.renbenix.camerahd.fiction.main.ui.module.TakePhotoButton;
import com.renbenix.camerahd.fiction.main.util.TimeFormatter;

final class TakePhotoZoomListener implements TakePhotoButton.ZoomListener {
        final S10CamerahdActivity activity;

        TakePhotoZoomListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onZoomChanged(float ratio) {
            // cameraState must be non-null here, because it is dereferenced without a check. The
            // device itself may be null, and then no zoom is applied.
            CameraDevice device = activity.cameraState.cameraDevice;
            if (device != null) {
                device.setZoom(ratio);
                activity.showText("x " + TimeFormatter.format(activity.cameraState.getZoomValue()));
                activity.showZoom();
            }
            // The two views are hidden even when no device exists.
            activity.shutterView.setVisibility(View.INVISIBLE);
            activity.zoomIndicator.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onZoomReleased() {
            // While zoomActive is true the two views stay hidden after release.
            if (!activity.zoomActive) {
                activity.shutterView.setVisibility(View.VISIBLE);
                activity.zoomIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
