/*
 * Handles a shutter press. It resets zoom and focus, logs a selfie or normal shutter event in
 * photo mode depending on the camera side, and then takes a photo unless DoubleClickGuard sees a
 * fast double click.
 */
package com.renbenix.camerahd.fiction.main.ui;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.ui.module.TakePhotoButton;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

final class TakePhotoShutterListener implements TakePhotoButton.ShutterListener {
        final S10CamerahdActivity activity;

        TakePhotoShutterListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onShutter() {
            activity.resetZoom();
            activity.clearFocus();
            if (!activity.videoMode) {
                // With no renderer the camera side is unknown, so the normal shutter event is
                // logged.
                if (activity.glRender != null) {
                    if (activity.glRender.frontCamera) {
                        MobclickAgent.onEvent(activity, "main_click_selfieshutter");
                    } else {
                        MobclickAgent.onEvent(activity, "main_click_shutter");
                    }
                } else {
                    MobclickAgent.onEvent(activity, "main_click_shutter");
                }
            }
            // takePhoto runs only when isFastDoubleClick returns false. The event above is logged
            // either way.
            if (!DoubleClickGuard.isFastDoubleClick(R.id.tpb)) {
                activity.takePhoto();
            }
        }
    }
