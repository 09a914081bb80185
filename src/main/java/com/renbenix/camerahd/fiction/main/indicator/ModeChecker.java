package com.renbenix.camerahd.fiction.main.indicator;

/**
 * The capture mode index (0 photo, 1 pro, 2 square, 3 video, 4 video pro, 5 slow-motion) and the
 * flags the mode switch shares between threads.
 */
public final class ModeChecker {

    /**
     * False while a preview frame is grabbed for the mode-switch mask.
     */
    public static volatile boolean classic_button = true;
    /**
     * Picks where the mode layout is done: the indicator listener (true) or the mask runnable.
     */
    public static volatile boolean autoScrollEnabled = false;
    public static volatile boolean isvbLocked;
    public static volatile boolean isUILocked;

    private static volatile int currentIndex;

    private ModeChecker() {
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
