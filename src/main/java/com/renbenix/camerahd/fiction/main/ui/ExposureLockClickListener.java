/*
 * Toggles the exposure lock, using the exposure button's selected state as the flag. Locking sets
 * the icon and selection, hides the focus, meter and lock frames, and calls lockExposure on the
 * camera state. Unlocking is left to the activity's unlockExposure.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.R;

final class ExposureLockClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        ExposureLockClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // An unselected button means the exposure is currently unlocked, so this tap locks it.
            if (!activity.exposureButton.isSelected()) {
                ExposureLockClickListener lockListener = this;
                S10CamerahdActivity targetActivity = lockListener.activity;
                targetActivity.exposureButton.setImageResource(R.drawable.exposure_locked);
                targetActivity.exposureButton.setSelected(true);
                // The two branches differ only in this step: the back camera resets focus first
                // when auto focus is on, while the front camera just hides the frames.
                if (!activity.glRender.frontCamera) {
                    if (activity.isAutoFocus()) {
                        activity.resetFocus();
                    }
                    activity.focusFrame.setVisibility(View.INVISIBLE);
                    activity.meterFrame.setVisibility(View.INVISIBLE);
                    activity.lockFrame.setVisibility(View.INVISIBLE);
                } else {
                    activity.focusFrame.setVisibility(View.INVISIBLE);
                    activity.meterFrame.setVisibility(View.INVISIBLE);
                    activity.lockFrame.setVisibility(View.INVISIBLE);
                }
                // The camera state must be non-null here, because it is dereferenced without a
                // check.
                activity.cameraState.lockExposure();
                activity.showText(activity.getResources().getString(R.string.exposure_lock));
                return;
            }
            activity.unlockExposure();
        }
    }
