/*
 * Swaps the shutter image between pressed and normal drawables as the take-photo button is pressed
 * and released. The drawable is chosen by mode, pause state and screen ratio.
 */
package com.renbenix.camerahd.fiction.main.ui;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.ui.module.TakePhotoButton;

final class TakePhotoStateListener implements TakePhotoButton.ButtonStateListener {
        final S10CamerahdActivity activity;

        TakePhotoStateListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        /**
         * The choice works in three levels. In video mode, a paused video gets the record_end
         * image and a running one gets the record image. In photo mode it is the take_photo image.
         * A screenRatio above 1.8 picks the _s8 variant, so a 2.0 ratio while paused gives
         * ic_record_end_pressed_s8.
         */
        @Override
        public final void onButtonPressed() {
            if (activity.videoMode) {
                if (S10CamerahdActivity.videoPaused) {
                    if (S10CamerahdActivity.screenRatio > 1.8d) {
                        activity.shutterImage.setImageResource(R.drawable.ic_record_end_pressed_s8);
                        return;
                    }
                    activity.shutterImage.setImageResource(R.drawable.ic_record_end_pressed);
                    return;
                }
                if (S10CamerahdActivity.screenRatio > 1.8d) {
                    activity.shutterImage.setImageResource(R.drawable.ic_record_pressed_s8);
                    return;
                }
                activity.shutterImage.setImageResource(R.drawable.ic_record_pressed);
                return;
            }
            if (S10CamerahdActivity.screenRatio > 1.8d) {
                activity.shutterImage.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                return;
            }
            activity.shutterImage.setImageResource(R.drawable.ic_take_photo_pressed);
        }

        /**
         * Uses the same three-way choice as onButtonPressed, but with the unpressed drawables.
         */
        @Override
        public final void onButtonReleased() {
            if (activity.videoMode) {
                if (S10CamerahdActivity.videoPaused) {
                    if (S10CamerahdActivity.screenRatio > 1.8d) {
                        activity.shutterImage.setImageResource(R.drawable.ic_record_end_s8);
                        return;
                    }
                    activity.shutterImage.setImageResource(R.drawable.ic_record_end);
                    return;
                }
                if (S10CamerahdActivity.screenRatio > 1.8d) {
                    activity.shutterImage.setImageResource(R.drawable.ic_record_s8);
                    return;
                }
                activity.shutterImage.setImageResource(R.drawable.ic_record);
                return;
            }
            if (S10CamerahdActivity.screenRatio > 1.8d) {
                activity.shutterImage.setImageResource(R.drawable.ic_take_photo_s8);
                return;
            }
            activity.shutterImage.setImageResource(R.drawable.ic_take_photo);
        }
    }
