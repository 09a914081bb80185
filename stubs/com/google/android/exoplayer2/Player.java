// Stands in for ExoPlayer 2's com.google.android.exoplayer2.Player interface.
package com.google.android.exoplayer2;

/**
 * A player that reports its errors and states to listeners.
 */
public interface Player {

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * Callbacks on the main thread.
     */
    interface EventListener {
        void onPlayerError(ExoPlaybackException error);

        /** 3 = ready, 4 = ended. */
        void onPlaybackStateChanged(int state);
    }
}
