package com.renbenix.camerahd.fiction.main.util;

import android.content.res.Resources;

/**
 * Screen size of the running app.
 */
public final class ScreenHelper {

    private ScreenHelper() {
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
