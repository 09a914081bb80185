// Stands in for the in-house com.base.common.toast.CommonToast (no published artifact).
package com.base.common.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A platform Toast: short text by default, or a custom view. Make and show it on the main thread.
 */
public final class CommonToast {
    private final Toast toast;

    private CommonToast(Toast toast) {
        this.toast = toast;
    }

    public static CommonToast makeText(Context context, CharSequence text) {
        return new CommonToast(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public static CommonToast makeText(Context context, int textResId) {
        return new CommonToast(Toast.makeText(context, textResId, Toast.LENGTH_SHORT));
    }

    public void setView(View view) {
        toast.setView(view);
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
