package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the filter entry again once the animation this listener is attached to ends.
 */
final class S10CamerahdActivity$124$1
        extends AnimatorListenerAdapter
{
    final S10CamerahdActivity$124 outer;

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        outer.activity.filterEntryView.setVisibility(View.VISIBLE);
    }

    S10CamerahdActivity$124$1(S10CamerahdActivity$124 param124)
    {
        super();
        outer = param124;
    }
}
