// Stands in for ExoPlayer 2's com.google.android.exoplayer2.Player interface.
package com.google.android.exoplayer2;

/**
 * A player that reports its errors and states to listeners.
 */
public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * Callbacks on the main thread.
     */
    interface EventListener {
        void onPlayerError(ExoPlaybackException error);

        /** STATE_READY or STATE_ENDED. */
        void onPlaybackStateChanged(int state);
    }
}
