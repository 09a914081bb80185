// Stands in for AndroidUtilCode's com.blankj.utilcode.util.BarUtils.
package com.blankj.utilcode.util;

import android.app.Activity;

/**
 * System bar colours.
 */
public final class BarUtils {

    private BarUtils() {
    }

    /** Colours the activity's navigation bar (ARGB). */
    public static void setNavBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
