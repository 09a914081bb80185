/*
 * Makes the shutter image, shutter view, zoom indicator, settings panel and indicator layout
 * visible again.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.R;

final class ResetViewsRunnable implements Runnable {
        final S10CamerahdActivity activity;

        ResetViewsRunnable(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // The four activity fields are null-checked one by one. The indicator_layout lookup is
            // not checked, so that view must exist in the current content view.
            if (activity.shutterImage != null) {
                activity.shutterImage.setVisibility(View.VISIBLE);
            }
            if (activity.shutterView != null) {
                activity.shutterView.setVisibility(View.VISIBLE);
            }
            if (activity.zoomIndicator != null) {
                activity.zoomIndicator.setVisibility(View.VISIBLE);
            }
            if (activity.settingsPanel != null) {
                activity.settingsPanel.setVisibility(View.VISIBLE);
            }
            activity.findViewById(R.id.indicator_layout).setVisibility(View.VISIBLE);
        }
    }
