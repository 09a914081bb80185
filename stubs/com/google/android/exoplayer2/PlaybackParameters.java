// Stands in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters.
package com.google.android.exoplayer2;

/**
 * Playback speed: 1 is normal, 2 twice as fast.
 */
public final class PlaybackParameters {
    final float speed;

    public PlaybackParameters(float speed) {
        if (speed <= 0) {
            throw new IllegalArgumentException("speed must be positive: " + speed);
        }
        this.speed = speed;
    }
}
