package com.renbenix.camerahd.fiction.main.util;

import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

/**
 * Screen measurements of the running app.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return S10CamerahdApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
