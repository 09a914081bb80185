// Stands in for AndroidUtilCode's SizeUtils under its shrunk name com.blankj.utilcode.util.d.
package com.blankj.utilcode.util;

import com.edit.imageeditlibrary.editimage.utils.DensityUtil;

/**
 * Size conversions against the running Application's display.
 */
public final class d {

    private d() {
    }

    /** dp2px, rounded. */
    public static int a(float dp) {
        return DensityUtil.dpToPx(b.a(), dp);
    }
}
