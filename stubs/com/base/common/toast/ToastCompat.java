// Stands in for the in-house com.base.common.toast.ToastCompat (no published artifact).
package com.base.common.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A short text toast that may be shown from any thread: show() hands it to the main thread, where
 * it is made and shown as a CommonToast.
 */
public final class ToastCompat {
    private final Context context;
    private final String text;

    private ToastCompat(Context context, String text) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text;
    }

    public static ToastCompat makeText(Context context, String text) {
        return new ToastCompat(context, text);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonToast.makeText(context, text).show();
            }
        });
    }
}
