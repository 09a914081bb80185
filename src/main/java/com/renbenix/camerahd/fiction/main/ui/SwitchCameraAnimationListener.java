/*
 * Animation-end callback for the switch-camera flip. When the rotation finishes, it puts the
 * button back on its selector drawable, replacing the plain icon that was shown while it turned.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renbenix.camerahd.R;

final class SwitchCameraAnimationListener
        extends AnimatorListenerAdapter
{
    final SwitchCameraClickListener outer;

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        outer.activity.switchCameraButton.setImageResource(R.drawable.selector_switch_camera);
    }

    SwitchCameraAnimationListener(SwitchCameraClickListener outer)
    {
        super();
        this.outer = outer;
    }
}
