// Stands in for AndroidUtilCode's ScreenUtils under its shrunk name com.blankj.utilcode.util.l.
package com.blankj.utilcode.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size of the running Application's display.
 */
public final class l {

    private l() {
    }

    /** getScreenWidth: the display's full width in px. */
    public static int a() {
        Context app = b.a();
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
