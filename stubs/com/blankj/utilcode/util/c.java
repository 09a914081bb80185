// Stands in for AndroidUtilCode's BarUtils under its shrunk name com.blankj.utilcode.util.c.
package com.blankj.utilcode.util;

import android.app.Activity;

/**
 * System bar colours.
 */
public final class c {

    private c() {
    }

    /** setNavBarColor: colours the activity's navigation bar (ARGB). */
    public static void a(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
