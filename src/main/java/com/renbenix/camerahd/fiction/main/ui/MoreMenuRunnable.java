/*
 * Opens the "more" menu. It logs an analytics event, hides the loading view, zoom mode or night
 * view if present, then shows rl_more and marks the more button as selected.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.R;
import com.umeng.analytics.MobclickAgent;

final class MoreMenuRunnable implements Runnable {
        final S10CamerahdActivity activity;

        MoreMenuRunnable(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            MobclickAgent.onEvent(activity, "main_click_more");
            if (activity.locked) {
                activity.loadingView.setVisibility(View.GONE);
            }
            if (activity.zoomActive) {
                activity.exitZoom();
            }
            // Slot 12 of settingValues holds the night setting. It must be non-null, because
            // equals is called on it.
            if (activity.settingValues.get(12).equals("night_on")) {
                activity.nightView.setVisibility(View.GONE);
            }
            activity.findViewById(R.id.rl_more).setVisibility(View.VISIBLE);
            activity.moreButton.setSelected(true);
            activity.moreButton.setImageResource(R.drawable.ic_more);
        }
    }
