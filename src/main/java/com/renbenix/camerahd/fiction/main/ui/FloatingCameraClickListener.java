/*
 * Forwards a click on the floating camera button to the activity's takePhoto.
 */
package com.renbenix.camerahd.fiction.main.ui;

final class FloatingCameraClickListener implements FloatingCameraButton.ClickListener {
        final S10CamerahdActivity activity;

        FloatingCameraClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick() {
            activity.takePhoto();
        }
    }
