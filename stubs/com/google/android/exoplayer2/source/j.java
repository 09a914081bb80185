// Stands in for ExoPlayer 2's ExtractorMediaSource under its shrunk name
// com.google.android.exoplayer2.source.j, with its Factory (j.a).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.k;

/**
 * A media file to play: its Uri and the factory that opens it.
 */
public final class j {
    public final Uri uri;
    public final k dataSourceFactory;

    j(Uri uri, k dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Makes media sources that open through one data source factory.
     */
    public static final class a {
        private final k dataSourceFactory;

        public a(k dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource. */
        public j a(Uri uri) {
            return new j(uri, dataSourceFactory);
        }
    }
}
