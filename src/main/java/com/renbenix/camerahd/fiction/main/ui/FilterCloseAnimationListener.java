/*
 * Animator callback that makes the filter entry view visible again once the animation it is
 * attached to ends, reaching the activity through the close-click listener that created it.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class FilterCloseAnimationListener
        extends AnimatorListenerAdapter
{
    final FilterCloseClickListener outer;

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        outer.activity.filterEntryView.setVisibility(View.VISIBLE);
    }

    FilterCloseAnimationListener(FilterCloseClickListener outer)
    {
        super();
        this.outer = outer;
    }
}
