package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the filter entry again once the filter list has slid out at the start of a touch.
 */
final class S10CamerahdActivity$115$2
        extends AnimatorListenerAdapter {
    final S10CamerahdActivity$115 outer;

    @Override
    public final void onAnimationEnd(Animator paramAnimator) {
        super.onAnimationEnd(paramAnimator);
        outer.activity.filterEntryView.setVisibility(View.VISIBLE);
    }

    S10CamerahdActivity$115$2(S10CamerahdActivity$115 s10camerahdactivity$115) {
        outer = s10camerahdactivity$115;
    }
}
