// Stands in for AndroidUtilCode's com.blankj.utilcode.util.PermissionUtils (isGranted under its
// shrunk name a).
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

/**
 * Runtime permission checks for the running Application.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** isGranted: true when every one of permissions is granted to the app. */
    public static boolean a(String... permissions) {
        android.app.Application app = b.a();
        for (String permission : permissions) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
