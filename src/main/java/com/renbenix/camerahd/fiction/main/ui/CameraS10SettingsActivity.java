package com.renbenix.camerahd.fiction.main.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.renbenix.camerahd.R;

import java.util.Arrays;
import java.util.List;

/**
 * Settings screen for the preferences the camera screen, the overlay and the renderer read. A
 * change to a picture or video setting is flagged so the camera screen applies it.
 */
public class CameraS10SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final List<String> VIDEO_KEYS = Arrays.asList("front_camera_video_size", "rear_camera_video_size");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (VIDEO_KEYS.contains(key)) {
            S10CamerahdApplication.videoSettingChanged = true;
        } else {
            S10CamerahdApplication.pictureSettingChanged = true;
        }
    }
}
