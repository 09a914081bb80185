// Stands in for AndroidUtilCode's com.blankj.utilcode.util.ImageUtils.
package com.blankj.utilcode.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The width x height part of src whose top-left corner is (x, y), as a new bitmap. */
    public static Bitmap clip(Bitmap src, int x, int y, int width, int height) {
        return Bitmap.createBitmap(src, x, y, width, height);
    }
}
