package com.renbenix.camerahd.fiction.main.face.render.util;

import android.os.SystemClock;

/**
 * Counts frames and keeps the frames per second over the last whole second.
 */
public class RenderHelper {
    /** Frames counted in the last complete second. */
    public int fps;
    private int frames;
    private long secondStart = -1L;

    public void tick() {
        final long now = SystemClock.elapsedRealtime();
        if (this.secondStart < 0L) {
            this.secondStart = now;
        }
        ++this.frames;
        if (now - this.secondStart >= 1000L) {
            this.fps = this.frames;
            this.frames = 0;
            this.secondStart = now;
        }
    }
}
