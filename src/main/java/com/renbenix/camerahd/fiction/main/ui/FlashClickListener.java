/*
 * Cycles the rear flash setting on each click of the flash button. Tips and the guide are
 * dismissed first, and locked clicks or a camera that is not ready are skipped. Video mode and
 * food mode only toggle between off and torch, and food mode also stores whether the torch is on.
 * Other modes step through off, auto, on and torch, skipping modes the camera does not support.
 * The result goes to the camera device, the button icon, the flashMode field and the stored flash
 * preference.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.camera.CameraDevice;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FlashClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        activity.dismissTips();
        activity.dismissGuide();
        if (DoubleClickGuard.isClickLocked(activity.context)) {
            return;
        }
        if (!S10CamerahdActivity.isCameraReady) {
            return;
        }
        CameraDevice cameraDevice = activity.cameraState.cameraDevice;
        // Video mode toggles only off and torch, with no support check, and stores no preference.
        if (activity.videoMode) {
            if (activity.flashMode.equals("flash_off")) {
                activity.flashMode = "flash_torch";
                cameraDevice.setFlashMode("flash_torch");
                activity.flashButton.setImageResource(R.drawable.ic_flash_on);
                return;
            }
            activity.flashMode = "flash_off";
            cameraDevice.setFlashMode("flash_off");
            activity.flashButton.setImageResource(R.drawable.ic_flash_off);
            return;
        }
        // Food mode records the torch state under its own key, and the editor is applied once
        // after either branch.
        if (activity.isFoodMode) {
            SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            if (activity.flashMode.equals("flash_off")) {
                activity.flashMode = "flash_torch";
                cameraDevice.setFlashMode("flash_torch");
                activity.flashButton.setImageResource(R.drawable.ic_food_flash_torch);
                localEditor.putBoolean("preference_open_torch_in_food", true);
            } else {
                activity.flashMode = "flash_off";
                cameraDevice.setFlashMode("flash_off");
                activity.flashButton.setImageResource(R.drawable.ic_food_flash_off);
                localEditor.putBoolean("preference_open_torch_in_food", false);
            }
            localEditor.apply();
            return;
        }
        List<String> localList = new ArrayList<>();
        localList.add("flash_off");
        localList.add("flash_auto");
        localList.add("flash_on");
        localList.add("flash_torch");
        // The next mode wraps from last to first: torch at index 3 goes to off at index 0. If the
        // current mode is not in the list, indexOf gives -1, and -1 + 1 selects off.
        int i = localList.indexOf(activity.flashMode);
        String str = localList.get(i != localList.size() - 1 ? i + 1 : 0);
        // A mode the camera lacks is skipped. If it supports none of the others, the flash stays
        // unchanged; the unchanged value is still saved below.
        for (int n = 1; n < localList.size() && !activity.cameraState.isFlashModeSupported(str); n++) {
            i = localList.indexOf(str);
            str = localList.get(i != localList.size() - 1 ? i + 1 : 0);
        }
        // Only a supported mode changes the camera, the icon and the field, and the icon is looked
        // up in the map by the mode name.
        if (activity.cameraState.isFlashModeSupported(str)) {
            MobclickAgent.onEvent(activity, "main_click_" + str);
            cameraDevice.setFlashMode(str);
            Map localMap = S10CamerahdActivity.getFlashIconMap();
            activity.flashButton.setImageResource(((Integer) localMap.get(str)).intValue());
            activity.flashMode = str;
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_flash", activity.flashMode).apply();
    }

    FlashClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
