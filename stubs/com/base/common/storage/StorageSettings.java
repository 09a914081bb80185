// Stands in for the in-house com.base.common.storage.StorageSettings (no published artifact).
package com.base.common.storage;

import android.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;

/**
 * Where saved media go, read from the running app's default preferences.
 */
public final class StorageSettings {
    /** Preference key: true to save into DCIM/Camera rather than the app's own DCIM folder. */
    private static final String KEY_USE_CAMERA_FOLDER = "use_camera_folder";

    private StorageSettings() {
    }

    /** Whether to save into DCIM/Camera (the default) rather than the app's own DCIM folder. */
    public static boolean useCameraFolder() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getApp())
                .getBoolean(KEY_USE_CAMERA_FOLDER, true);
    }
}
