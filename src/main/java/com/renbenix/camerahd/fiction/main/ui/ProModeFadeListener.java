package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the pro label's fade-in started by ProModeClickListener: the label is left visible at full
 * alpha, also when the fade is cancelled part way.
 */
final class ProModeFadeListener extends AnimatorListenerAdapter {
    final ProModeClickListener listener;

    ProModeFadeListener(ProModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.activity.proLabel.setAlpha(1.0f);
        listener.activity.proLabel.setVisibility(View.VISIBLE);
    }
}
