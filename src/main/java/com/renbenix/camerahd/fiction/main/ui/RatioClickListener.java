/*
 * Toggles between full-screen and 4:3 preview ratio, but only at mode index 3 and once the camera
 * is ready. It hides an open panel and leaves an active special mode by clicking its exit button.
 * It then flips the static isFullScreenRatio flag, updates the icon and starts a mode switch.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

final class RatioClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        if (ModeChecker.getCurrentIndex() != 3) {
            return;
        }
        if (!S10CamerahdActivity.isCameraReady) {
            return;
        }
        if (activity.isPanelShowing()) {
            activity.hidePanel();
        }
        // performClick runs the exit button's handler synchronously, so the special mode is left
        // before the ratio flag changes.
        if ((activity.isSpecialModeOn) && (activity.exitModeButton != null)) {
            activity.exitModeButton.performClick();
        }
        // Both branches clear isFastSwitch before startModeSwitch runs.
        if (!S10CamerahdActivity.isFullScreenRatio) {
            activity.ratioButton.setImageResource(R.drawable.ic_ratio_fs);
            S10CamerahdActivity.isFullScreenRatio = true;
            activity.isFastSwitch = false;
            S10CamerahdActivity.startModeSwitch(activity);
            return;
        }
        activity.ratioButton.setImageResource(R.drawable.ic_ratio_4x3);
        S10CamerahdActivity.isFullScreenRatio = false;
        activity.isFastSwitch = false;
        S10CamerahdActivity.startModeSwitch(activity);
    }

    RatioClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
