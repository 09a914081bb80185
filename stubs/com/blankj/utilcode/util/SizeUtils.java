// Stands in for AndroidUtilCode's com.blankj.utilcode.util.SizeUtils.
package com.blankj.utilcode.util;

import com.edit.imageeditlibrary.editimage.utils.DensityUtil;

/**
 * Size conversions against the running Application's display.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /** dp to px, rounded. */
    public static int dp2px(float dp) {
        return DensityUtil.dpToPx(Utils.getApp(), dp);
    }
}
