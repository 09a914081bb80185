/*
 * Opens the settings screen after saving camera state. A click is ignored if the camera is not
 * ready or if it comes within 500 ms of the last handled click. Before launching, it resets the
 * collage and saves preferences. It also clears the stored rear exposure, records the ratio and
 * mode index, and resets the night-scene values. If either changed flag is set, it reapplies the
 * picture and video settings.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

final class SettingsClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        if (!S10CamerahdActivity.isCameraReady) {
            return;
        }
        // Example: a click 300 ms after the last handled one is dropped. The timestamp is updated
        // only for a handled click, so a run of rapid taps keeps measuring from the first.
        if (System.currentTimeMillis() - activity.lastSettingsClickTime > 500L) {
            S10CamerahdActivity.resetCollage(activity);
            activity.savePreferences();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("rear_camera_exposure").apply();
            // Only true is written for this key here; this method never writes false.
            if ((ModeChecker.getCurrentIndex() == 3) && (S10CamerahdActivity.isFullScreenRatio)) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_ratio_fs_when_exit_app", true).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("indicator_select_index_when_finish", ModeChecker.getCurrentIndex()).apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_photo_night_scene_iso_value", "auto").apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_photo_night_scene", false).apply();
            // Both flags are cleared before the settings are reapplied, and the views are
            // refreshed again after the preview restart when cameraState exists.
            if ((S10CamerahdApplication.pictureSettingChanged) || (S10CamerahdApplication.videoSettingChanged)) {
                S10CamerahdApplication.pictureSettingChanged = false;
                S10CamerahdApplication.videoSettingChanged = false;
                activity.applyPictureSettings();
                activity.applyVideoSettings();
                activity.refreshCameraViews();
                if (activity.cameraState != null) {
                    activity.cameraState.restartPreview();
                    activity.refreshCameraViews();
                }
            }
            try {
                Intent localIntent = new Intent(activity, CameraS10SettingsActivity.class);
                // The activity starts only when the package manager resolves the intent, and an
                // exception from the launch is caught. The click time is recorded either way.
                localIntent.setFlags(268435456);
                if (activity.getPackageManager().resolveActivity(localIntent, 0) != null) {
                    activity.startActivity(localIntent);
                    activity.overridePendingTransition(R.anim.activity_homepage_in, 0);
                }
            } catch (Exception localException) {
            }
            activity.lastSettingsClickTime = System.currentTimeMillis();
        }
    }

    SettingsClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
