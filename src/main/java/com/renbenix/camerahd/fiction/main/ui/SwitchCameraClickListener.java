/*
 * Handles the switch-camera button. It dismisses tips and the guide and rejects fast repeat
 * clicks. While video is recording at mode index 4, the click acts as a shutter click instead.
 * Otherwise, once the camera is ready, the button icon is swapped and flipped over 300 ms while
 * switchCamera runs with 0. Any exception from switchCamera is caught.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;

final class SwitchCameraClickListener
        implements View.OnClickListener
{
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView)
    {
        activity.dismissTips();
        activity.dismissGuide();
        if (DoubleClickGuard.isFastDoubleClick(R.id.switch_camera))
        {
            return;
        }
        if ((activity.isVideoRecording) && (ModeChecker.getCurrentIndex() == 4))
        {
            activity.onShutterClick();
            return;
        }
        if (!S10CamerahdActivity.isCameraReady)
        {
            return;
        }
        activity.switchCameraButton.setImageResource(R.drawable.switch_camera_icon);
        // The rotation runs from 180 to 0 degrees around the X axis through two intermediate
        // keyframes, 120 and 60.
        ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(activity.switchCameraButton, "rotationX", new float[] { 180.0F, 120.0F, 60.0F, 0.0F });
        localObjectAnimator.setDuration(300L);
        localObjectAnimator.start();
        localObjectAnimator.addListener(new SwitchCameraAnimationListener(this));
        try
        {
            S10CamerahdActivity.switchCamera(activity, 0);
        }
        catch (Exception localException) {}
    }

    SwitchCameraClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
