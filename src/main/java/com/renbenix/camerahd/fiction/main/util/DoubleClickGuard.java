package com.renbenix.camerahd.fiction.main.util;

import android.content.Context;
import android.os.SystemClock;

/**
 * Click debounce. Both checks return true when the click is to be ignored; an ignored click does
 * not restart the 500 ms window.
 */
public final class DoubleClickGuard {

    private static final long INTERVAL = 500L;

    private static boolean viewClicked;
    private static int lastViewId;
    private static long lastViewClickTime;

    private static boolean anyClicked;
    private static long lastClickTime;

    private DoubleClickGuard() {
    }

    /**
     * True when the same view id was accepted less than 500 ms ago.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.uptimeMillis();
        if (viewClicked && viewId == lastViewId && now - lastViewClickTime < INTERVAL) {
            return true;
        }
        viewClicked = true;
        lastViewId = viewId;
        lastViewClickTime = now;
        return false;
    }

    /**
     * True when any click checked here was accepted less than 500 ms ago. The context only names
     * the caller's app; there is one window for the whole process.
     */
    public static synchronized boolean isClickLocked(Context context) {
        long now = SystemClock.uptimeMillis();
        if (anyClicked && now - lastClickTime < INTERVAL) {
            return true;
        }
        anyClicked = true;
        lastClickTime = now;
        return false;
    }
}
