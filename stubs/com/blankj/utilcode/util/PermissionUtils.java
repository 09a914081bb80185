// Stands in for AndroidUtilCode's com.blankj.utilcode.util.PermissionUtils.
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

/**
 * Runtime permission checks for the running Application.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when every one of permissions is granted to the app. */
    public static boolean isGranted(String... permissions) {
        android.app.Application app = Utils.getApp();
        for (String permission : permissions) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
