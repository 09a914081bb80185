package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.blankj.utilcode.util.b;
import com.renbenix.camerahd.fiction.main.util.TimeFormatter;

/**
 * Closes the toolbar and settles the compare button.
 */
final class ToolbarClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        ToolbarClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            if (TimeFormatter.isTooSoon(b.a())) {
                return;
            }
            activity.closeToolbar();
            activity.filterIcon.setVisibility(View.INVISIBLE);
            activity.compareButton.setVisibility(View.INVISIBLE);
            // Here filterApplied is tested, not hasFilter as in FilterPanelClickListener.
            if (activity.filterApplied || activity.hasEffect) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
    }
