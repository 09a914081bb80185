/*
 * Steps the front-camera flash button through a fixed cycle: off to on, on to LED, LED to off.
 * Each click first dismisses tips and the guide. It then does nothing if the click is locked, the
 * camera is not ready or a capture is running. Otherwise it closes an open effect panel and
 * updates the application-wide frontFlashEnabled flag, the mode field, the button icon and the
 * stored preference. A mode string outside the three leaves everything unchanged.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

final class FrontFlashClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        activity.dismissTips();
        activity.dismissGuide();
        if (DoubleClickGuard.isClickLocked(S10CamerahdApplication.getAppContext())) {
            return;
        }
        if (!S10CamerahdActivity.isCameraReady) {
            return;
        }
        if (!activity.isCapturing()) {
            if (activity.isEffectPanelShowing) {
                activity.hideEffectPanel();
            }
            // Only the on state sets frontFlashEnabled to true, and only this branch reports an
            // analytics event.
            if (activity.frontFlashMode.equals("front_flash_off")) {
                S10CamerahdApplication.frontFlashEnabled = true;
                activity.frontFlashMode = "front_flash_on";
                activity.frontFlashButton.setImageResource(R.drawable.ic_flash_on);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_flash_on").apply();
                MobclickAgent.onEvent(activity, "main_click_frontflash");
                return;
            }
            // Moving to LED shows the flash helper and clears frontFlashEnabled; the next step
            // turns the LED off through turnOffFrontLed.
            if (activity.frontFlashMode.equals("front_flash_on")) {
                S10CamerahdApplication.frontFlashEnabled = false;
                activity.flashHelper.show();
                activity.frontFlashMode = "front_led_on";
                activity.frontFlashButton.setImageResource(R.drawable.ic_led_on);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_led_on").apply();
                return;
            }
            if (activity.frontFlashMode.equals("front_led_on")) {
                S10CamerahdApplication.frontFlashEnabled = false;
                activity.turnOffFrontLed();
                activity.frontFlashMode = "front_flash_off";
                activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_flash_off").apply();
                return;
            }
        }
    }

    FrontFlashClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
