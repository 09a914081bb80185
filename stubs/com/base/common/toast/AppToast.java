// Stands in for the in-house com.base.common.toast.AppToast (no published artifact).
package com.base.common.toast;

import android.content.Context;

/**
 * Short text toasts; the same as CommonToast.
 */
public final class AppToast {

    private AppToast() {
    }

    public static CommonToast makeText(Context context, CharSequence text) {
        return CommonToast.makeText(context, text);
    }
}
