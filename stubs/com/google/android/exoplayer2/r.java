// Stands in for ExoPlayer 2's PlaybackParameters under its shrunk name com.google.android.exoplayer2.r.
package com.google.android.exoplayer2;

/**
 * Playback speed: 1 is normal, 2 twice as fast.
 */
public final class r {
    final float speed;

    public r(float speed) {
        if (speed <= 0) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }
}
