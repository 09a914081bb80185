package com.renbenix.camerahd.fiction.main.util;

import java.util.Locale;

/**
 * Text for the zoom value and the timers.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Zoom multiplier with one decimal, e.g. 1.5f gives "1.5".
     */
    public static String format(float zoom) {
        return String.format(Locale.US, "%.1f", zoom);
    }

    /**
     * Whole seconds as "mm:ss", e.g. 75 gives "01:15". Negative values show as "00:00".
     */
    public static String formatSeconds(long seconds) {
        long s = Math.max(0L, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60L, s % 60L);
    }
}
