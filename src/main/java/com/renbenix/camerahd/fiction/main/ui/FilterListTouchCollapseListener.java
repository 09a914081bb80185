/*
 * Animation-end callback used when a touch begins on the preview and collapses the filter list;
 * when the slide-down ends, the filter entry view is shown again.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FilterListTouchCollapseListener
        extends AnimatorListenerAdapter {
    final PreviewTouchListener outer;

    @Override
    public final void onAnimationEnd(Animator paramAnimator) {
        super.onAnimationEnd(paramAnimator);
        outer.activity.filterEntryView.setVisibility(View.VISIBLE);
    }

    FilterListTouchCollapseListener(PreviewTouchListener outer) {
        this.outer = outer;
    }
}
