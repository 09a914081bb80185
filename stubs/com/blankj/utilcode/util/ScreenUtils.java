// Stands in for AndroidUtilCode's com.blankj.utilcode.util.ScreenUtils.
package com.blankj.utilcode.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size of the running Application's display.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The display's full width in px. */
    public static int getScreenWidth() {
        Context app = Utils.getApp();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = app.getResources().getDisplayMetrics();
        }
        return metrics.widthPixels;
    }
}
