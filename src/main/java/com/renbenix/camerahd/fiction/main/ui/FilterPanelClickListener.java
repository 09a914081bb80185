/*
 * Closes the filter panel when it is clicked, unless DoubleClickGuard is locking clicks. The
 * compare button stays visible only if a filter or effect is active. A pending random-filter pick
 * is cleared and the adapter is reset.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;

final class FilterPanelClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        FilterPanelClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored while DoubleClickGuard.isClickLocked reports true.
            if (DoubleClickGuard.isClickLocked(S10CamerahdApplication.getAppContext())) {
                return;
            }
            activity.closeMenu();
            activity.filterPanel.setVisibility(View.INVISIBLE);
            // The button is hidden first and then shown again only when filterApplied or hasEffect
            // is true, so it ends up visible exactly in those cases.
            activity.compareButton.setVisibility(View.INVISIBLE);
            if (activity.filterApplied || activity.hasEffect) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
            // randomPending is set by RandomFilterClickListener. Closing the panel clears it and
            // sets the adapter back to current 6, select 0.
            if (activity.randomPending) {
                activity.randomPending = false;
                activity.filterAdapter.setCurrent(6);
                activity.filterAdapter.select(0);
            }
        }
    }
