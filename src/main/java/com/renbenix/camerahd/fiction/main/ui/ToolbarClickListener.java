/*
 * Closes the toolbar on click, unless DoubleClickGuard is locking clicks. It also hides the filter
 * icon and leaves the compare button visible only when a filter or effect is active.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;

final class ToolbarClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        ToolbarClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // This guard takes its context from Utils.getApp(), while the other listeners use
            // S10CamerahdApplication.getAppContext().
            if (DoubleClickGuard.isClickLocked(Utils.getApp())) {
                return;
            }
            activity.closeToolbar();
            activity.filterIcon.setVisibility(View.INVISIBLE);
            activity.compareButton.setVisibility(View.INVISIBLE);
            if (activity.filterApplied || activity.hasEffect) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
    }
