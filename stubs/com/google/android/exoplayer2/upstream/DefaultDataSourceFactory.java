// Stands in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Opens a Uri as a MediaPlayer's data source: a Uri without a scheme, or a file: Uri, as a local
 * file path; http(s) with the user agent; anything else (content:, android.resource:) through the
 * context's content resolver.
 */
public final class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    /** Sets uri as the data source of player (which must be idle). */
    public void open(MediaPlayer player, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            player.setDataSource(uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
        } else {
            player.setDataSource(context, uri);
        }
    }
}
