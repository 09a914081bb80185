/*
 * Handles the pro-mode button. It hides menus first, then either closes open settings, hands off
 * to night-mode handling, or shows the pro panel. The panel is shown only when pro mode is on and
 * ModeChecker reports index 1.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

final class ProModeClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        ProModeClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        /**
         * The checks run in order and the first match wins: open settings, then night mode, then
         * pro mode. A click that matches none of them only hides the menus.
         */
        @Override
        public final void onClick(View view) {
            activity.hideMenus();
            if (activity.isSettingsOpen()) {
                activity.closeSettings();
                return;
            }
            // Slot 12 of settingValues must be non-null, because equals is called on it.
            if (activity.settingValues.get(12).equals("night_on")) {
                S10CamerahdActivity.handleNightMode(activity);
                return;
            }
            if (S10CamerahdActivity.isProModeOn()) {
                activity.resetPanels();
                if (ModeChecker.getCurrentIndex() == 1) {
                    activity.modeLabel.setVisibility(View.INVISIBLE);
                    activity.toolbarIcon.setVisibility(View.GONE);
                    activity.flashIcon.setVisibility(View.INVISIBLE);
                    S10CamerahdActivity.bindProMode(activity);
                    activity.findViewById(R.id.pro_mode).setVisibility(View.VISIBLE);
                    // The panel's current height is read here. If the panel has not been laid out
                    // yet this is 0, and the slide below then does not move it.
                    float panelHeight = (float) activity.proPanel.getHeight();
                    if (!activity.panelVisible) {
                        // When the panel was not visible it slides up from one panel height below
                        // its place, for example from +400 px to 0 over 600 ms.
                        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(activity.proPanel, "translationY", new float[]{panelHeight, 0.0f});
                        panelAnimator.setDuration(600);
                        panelAnimator.start();
                        activity.proHint.setVisibility(View.GONE);
                        return;
                    }
                    // When the panel is already visible, only the pro label fades in over 400 ms,
                    // and ProModeFadeListener reacts to the animation's events.
                    ObjectAnimator labelAnimator = ObjectAnimator.ofFloat(activity.proLabel, "alpha", new float[]{0.0f, 1.0f});
                    labelAnimator.setDuration(400);
                    labelAnimator.start();
                    labelAnimator.addListener(new ProModeFadeListener(this));
                }
            }
        }
    }
