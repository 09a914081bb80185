// Stands in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer; it hands playback on
// to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media source on a MediaPlayer. Listeners hear, on the main thread, STATE_READY once
 * prepared and after every completed seek (a seek from the ended state too), STATE_ENDED once
 * at the end, and onPlayerError on any failure. Times are in milliseconds. Use it from the main thread.
 */
public final class SimpleExoPlayer implements Player {
    /** What getDuration() answers while the duration is unknown. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /** The MediaPlayer finished preparing and has not failed. */
    private boolean prepared;
    /** The MediaPlayer is started (not paused, not completed). */
    private boolean started;
    private boolean ended;
    private boolean released;
    private boolean playWhenReady;
    /** A seek asked for before preparing finished, or -1. */
    private long pendingSeekMs = -1;
    private float speed = 1f;
    /** The speed the MediaPlayer has now. */
    private float appliedSpeed = 1f;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** An invalid (already destroyed) surface is taken as none. */
    public void setVideoSurface(Surface newSurface) {
        surface = newSurface != null && newSurface.isValid() ? newSurface : null;
        if (!released && mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** In ms; from the ended state playback goes on from there when setPlayWhenReady(true) is in force. */
    public void seekTo(long positionMs) {
        if (released || mediaPlayer == null) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (!prepared) {
            pendingSeekMs = target;
            return;
        }
        boolean wasEnded = ended;
        ended = false;
        seekMediaPlayer(target);
        if (wasEnded && playWhenReady) {
            startPlayback();
        }
    }

    /** Plays or pauses; in the ended state only a seek plays again. */
    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (released || !prepared || ended) {
            return;
        }
        if (play) {
            startPlayback();
        } else if (started) {
            mediaPlayer.pause();
            started = false;
        }
    }

    /** The speed applies at once while playing, else at the next start. */
    public void setPlaybackParameters(PlaybackParameters parameters) {
        speed = parameters.speed;
        if (!released && started) {
            startPlayback();
        }
    }

    /** In ms, TIME_UNSET while unknown. */
    public long getDuration() {
        if (!prepared) {
            return TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? TIME_UNSET : duration;
    }

    /** In ms. */
    public long getCurrentPosition() {
        if (!prepared) {
            return Math.max(pendingSeekMs, 0);
        }
        return mediaPlayer.getCurrentPosition();
    }

    /** In ms: the same as getCurrentPosition(), as there are no ads. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Frees the MediaPlayer; nothing is reported afterwards. */
    public void release() {
        released = true;
        prepared = false;
        started = false;
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Opens source and prepares it; playback starts once ready if setPlayWhenReady(true) was called. */
    public void prepare(ExtractorMediaSource source) {
        if (released) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        prepared = false;
        started = false;
        ended = false;
        appliedSpeed = 1f;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (pendingSeekMs >= 0) {
                    long target = pendingSeekMs;
                    pendingSeekMs = -1;
                    // STATE_READY follows when this seek completes.
                    seekMediaPlayer(target);
                } else {
                    notifyState(STATE_READY);
                }
                if (playWhenReady && !released && mp == mediaPlayer) {
                    startPlayback();
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mediaPlayer && prepared) {
                    notifyState(STATE_READY);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer || ended) {
                    return;
                }
                started = false;
                ended = true;
                notifyState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + ", extra " + extra, null));
                }
                // Handled: no completion callback follows.
                return true;
            }
        });
        try {
            if (surface != null) {
                player.setSurface(surface);
            }
            source.dataSourceFactory.open(player, source.uri);
            player.prepareAsync();
        } catch (Exception e) {
            final ExoPlaybackException error = new ExoPlaybackException("Cannot open " + source.uri, e);
            // Posted, so that listeners added right after prepare hear it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player == mediaPlayer) {
                        fail(error);
                    }
                }
            });
        }
    }

    private void seekMediaPlayer(long positionMs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo((int) Math.min(positionMs, Integer.MAX_VALUE));
        }
    }

    /** Starts the MediaPlayer if needed and gives it the wanted speed. */
    private void startPlayback() {
        try {
            if (!started) {
                mediaPlayer.start();
                started = true;
            }
            if (appliedSpeed != speed) {
                // A non-zero speed on a prepared player also means "play", as wanted here.
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                appliedSpeed = speed;
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            fail(new ExoPlaybackException("Cannot play at speed " + speed, e));
        }
    }

    /** Reports error later on the main thread, as a player does, never inside the caller's call. */
    private void fail(final ExoPlaybackException error) {
        prepared = false;
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void notifyState(int state) {
        for (EventListener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }
}
