// Stands in for Umeng's com.umeng.analytics.MobclickAgent; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage analytics kept on the device only: events, page views with their durations and sessions
 * go into an in-memory log (the latest 500 entries) and to logcat.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final int MAX_ENTRIES = 500;

    private static final Deque<String> log = new ArrayDeque<>();
    /** Start time (elapsed ms) of each open page or session. */
    private static final Map<String, Long> openSince = new HashMap<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " [" + label + "]");
    }

    public static void onPageStart(String pageName) {
        open("page " + pageName);
    }

    public static void onPageEnd(String pageName) {
        close("page " + pageName);
    }

    /** Session start for the screen context belongs to. */
    public static void onResume(Context context) {
        open("session " + context.getClass().getName());
    }

    /** Session end for the screen context belongs to. */
    public static void onPause(Context context) {
        close("session " + context.getClass().getName());
    }

    private static synchronized void open(String key) {
        openSince.put(key, SystemClock.elapsedRealtime());
        record(key + " start");
    }

    private static synchronized void close(String key) {
        Long since = openSince.remove(key);
        record(since == null ? key + " end"
                : key + " end after " + (SystemClock.elapsedRealtime() - since) + " ms");
    }

    private static synchronized void record(String entry) {
        if (log.size() == MAX_ENTRIES) {
            log.removeFirst();
        }
        log.addLast(entry);
        Log.d(TAG, entry);
    }
}
