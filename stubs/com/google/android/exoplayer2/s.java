// Stands in for ExoPlayer 2's Player interface under its shrunk name com.google.android.exoplayer2.s.
package com.google.android.exoplayer2;

/**
 * A player that reports its errors and states to listeners.
 */
public interface s {

    /** addListener. */
    void a(a listener);

    /** removeListener. */
    void b(a listener);

    /**
     * Player.EventListener: callbacks on the main thread.
     */
    interface a {
        /** onPlayerError. */
        void a(ExoPlaybackException error);

        /** onPlaybackStateChanged: 3 = ready, 4 = ended. */
        void c(int state);
    }
}
