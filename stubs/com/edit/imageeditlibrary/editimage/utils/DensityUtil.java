// Stands in for the image-edit library's com.edit.imageeditlibrary.editimage.utils.DensityUtil.
package com.edit.imageeditlibrary.editimage.utils;

import android.content.Context;

/**
 * dp to px with a context's display density.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp in px on context's display, rounded. */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
