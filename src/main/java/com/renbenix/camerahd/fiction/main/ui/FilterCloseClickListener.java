/*
 * Collapses the filter panel of S10CamerahdActivity when its close button is tapped: it slides the
 * list down by its own height, hides the seek bars, title and close button, and moves the filter
 * bar by the same distance.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Close button of the filter list. Slides the list out like a preview touch does, and
 * FilterCloseAnimationListener shows the filter entry again when the slide ends.
 */
final class FilterCloseClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        // The flag is set in this same click, so further taps start no second slide.
        if (!activity.isFilterListCollapsed) {
            float f = activity.filterListLayout.getHeight();
            ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(activity.filterListLayout, "translationY", new float[]{0.0F, f});
            localObjectAnimator.setDuration(300L);
            localObjectAnimator.start();
            // Adding the listener right after start() still catches the end, which comes on a
            // later frame.
            localObjectAnimator.addListener(new FilterCloseAnimationListener(this));
            activity.hideFilterSeekBar();
            activity.hideBeautySeekBar();
            activity.hideMakeupSeekBar();
            activity.hideSlimSeekBar();
            activity.hideWhitenSeekBar();
            activity.hideSmoothSeekBar();
            activity.filterTitleView.setVisibility(View.INVISIBLE);
            activity.filterCloseView.setVisibility(View.INVISIBLE);
            activity.isFilterListCollapsed = true;
            activity.filterBarLayout.animate().translationYBy(f).alpha(1.0F).setDuration(100L).start();
        }
    }

    FilterCloseClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
