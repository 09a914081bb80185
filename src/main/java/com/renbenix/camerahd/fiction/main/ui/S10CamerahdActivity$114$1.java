package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renbenix.camerahd.R;

/**
 * Puts the switch-camera button back on its normal selector once the flip animation ends,
 * replacing the static icon shown during the rotation.
 */
final class S10CamerahdActivity$114$1
        extends AnimatorListenerAdapter
{
    final S10CamerahdActivity$114 outer;

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        outer.activity.switchCameraButton.setImageResource(R.drawable.selector_switch_camera);
    }

    S10CamerahdActivity$114$1(S10CamerahdActivity$114 s10camerahdactivity$114)
    {
        super();
        outer = s10camerahdactivity$114;
    }
}
