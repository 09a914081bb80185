/*
 * Picks a random filter index and applies it. The renderer, name toast, adapter, picker and filter
 * UI state are all updated together. If neither the is_remove_ad nor the is_prime_month preference
 * is set, ten named filters instead send a show_prime_view local broadcast and are not applied.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterNames;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterType;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

final class RandomFilterClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        RandomFilterClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // The analytics event is logged before the double-click guard, so clicks that the
            // guard blocks are counted too.
            MobclickAgent.onEvent(activity, "main_click_random_filter");
            if (DoubleClickGuard.isClickLocked(S10CamerahdApplication.getAppContext())) {
                return;
            }
            // The flag is set before the gate below, so it stays true even when the broadcast path
            // returns without applying a filter.
            activity.randomPending = true;
            // The index is in the range 0 to 94. FilterType must therefore have at least 95
            // constants, or values()[filterIndex] throws.
            int filterIndex = new Random().nextInt(95);

            if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false) &&
                    !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false)) {
                // Both preferences are read from the default shared preferences, and each one
                // defaults to false when it is missing.
                String filterName = FilterNames.getName(FilterType.values()[filterIndex]);
                if (filterName.equals("Nostalgia") || filterName.equals("Pink") ||
                        filterName.equals("Oslo") || filterName.equals("Rococo") ||
                        filterName.equals("Rise") || filterName.equals("Rosy") ||
                        filterName.equals("Romance") || filterName.equals("Skin Whiten") ||
                        filterName.equals("Sweets") || filterName.equals("Sakura")) {

                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));
                    return;
                }
            }

            // The same index drives the renderer, the adapter and the picker, which keeps all
            // three on one filter.
            activity.glRender.setFilterType(FilterType.values()[filterIndex]);
            activity.showText(FilterNames.getName(FilterType.values()[filterIndex]));
            activity.filterAdapter.select(filterIndex);
            activity.filterPicker.select(filterIndex);
            activity.filterApplied = true;
            activity.filterPanel.setVisibility(View.VISIBLE);
            activity.filterIcon.setVisibility(View.INVISIBLE);
            activity.toolbarIcon.setImageResource(R.drawable.selector_filter_slt);
            activity.compareButton.setVisibility(View.VISIBLE);
            activity.updateFilterUi();
            // The last filter snapshot and name are cleared after a random pick.
            activity.lastFilterSnapshot = null;
            activity.lastFilterName = null;
        }
    }
