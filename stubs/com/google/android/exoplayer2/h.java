// Stands in for ExoPlayer 2's ExoPlayerFactory under its shrunk name com.google.android.exoplayer2.h.
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Makes players.
 */
public final class h {

    private h() {
    }

    /**
     * newSimpleInstance: a player whose callbacks come on the main thread. It needs no context of
     * its own: each media source opens through its data source factory's context.
     */
    public static z a(Context context) {
        return new z();
    }
}
