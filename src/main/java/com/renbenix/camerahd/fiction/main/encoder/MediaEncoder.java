package com.renbenix.camerahd.fiction.main.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a recording; its own thread drains the codec into the muxer.
 */
public abstract class MediaEncoder implements Runnable {

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    static final long TIMEOUT_USEC = 10000L;
    // How long the final drain waits for the end-of-stream buffer, and for the other tracks
    private static final long EOS_WAIT_MS = 1000L;
    private static final long MUXER_WAIT_MS = 2000L;

    protected final Object sync = new Object();
    protected final MediaMuxerWrapper muxer;
    protected final Listener listener;
    protected MediaCodec mediaCodec;
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    private int requestDrain;
    private Thread thread;
    private boolean released;
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    // Pause bookkeeping, in microseconds of System.nanoTime()
    private boolean paused;
    private long pauseStartUs;
    private long pausedUs;
    private long lastPtsUs;

    MediaEncoder(final MediaMuxerWrapper muxer, final Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and starts the codec, then calls notifyPrepared(). */
    abstract void prepare() throws IOException;

    /** Tells the codec no more input comes. Runs on the drain thread. */
    abstract void signalEndOfInput();

    final void notifyPrepared() {
        if (this.listener != null) {
            quietly(() -> this.listener.onPrepared(this));
        }
    }

    void startRecording() {
        synchronized (this.sync) {
            if (this.released || this.thread != null) {
                return;
            }
            this.isCapturing = true;
            this.thread = new Thread(this, getClass().getSimpleName());
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    /** Asks the drain thread to stop: it signals end of stream, drains, then releases. */
    void stopRecording() {
        synchronized (this.sync) {
            this.requestStop = true;
            this.sync.notifyAll();
            if (this.thread != null) {
                return;
            }
        }
        // Never started: nothing to drain
        release();
    }

    final void join(final long millis) {
        joinQuietly(this.thread, millis);
    }

    /** Waits at most millis for t to end (never for the calling thread itself). */
    static void joinQuietly(final Thread t, final long millis) {
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(millis);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs a codec/muxer/EGL call whose failure only means there is nothing left to clean up. */
    static void quietly(final Runnable call) {
        try {
            call.run();
        }
        catch (RuntimeException ex) {}
    }

    /** Wakes the drain thread unless stopping. */
    final void requestDrain() {
        synchronized (this.sync) {
            if (this.isCapturing && !this.requestStop) {
                this.requestDrain++;
                this.sync.notifyAll();
            }
        }
    }

    /** Input is dropped from now until resume(). */
    public void pause() {
        synchronized (this.sync) {
            if (!this.paused) {
                this.paused = true;
                this.pauseStartUs = System.nanoTime() / 1000L;
            }
        }
    }

    /** The paused span is taken out of every later presentation time. */
    public void resume() {
        synchronized (this.sync) {
            if (this.paused) {
                this.pausedUs += System.nanoTime() / 1000L - this.pauseStartUs;
                this.paused = false;
            }
        }
    }

    final boolean acceptsInput() {
        synchronized (this.sync) {
            return this.isCapturing && !this.requestStop && !this.paused;
        }
    }

    /** Presentation time of input taken now, without the paused spans. */
    final long getPtsUs() {
        synchronized (this.sync) {
            return System.nanoTime() / 1000L - this.pausedUs;
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final boolean stop;
                synchronized (this.sync) {
                    while (!this.requestStop && this.requestDrain == 0) {
                        this.sync.wait(500L);
                    }
                    stop = this.requestStop;
                    this.requestDrain = 0;
                }
                if (stop) {
                    signalEndOfInput();
                    drain(true);
                    break;
                }
                drain(false);
            }
        }
        catch (InterruptedException | RuntimeException ex) {}
        finally {
            release();
        }
    }

    /** Moves encoded output into the muxer; at end of stream keeps going until EOS or a deadline. */
    final void drain(final boolean endOfStream) {
        if (this.mediaCodec == null) {
            return;
        }
        final long deadline = System.currentTimeMillis() + EOS_WAIT_MS;
        while (true) {
            final int index = this.mediaCodec.dequeueOutputBuffer(this.bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (this.trackIndex < 0) {
                    this.trackIndex = this.muxer.addTrack(this.mediaCodec.getOutputFormat());
                    this.muxer.start(MUXER_WAIT_MS, this);
                }
            }
            else if (index >= 0) {
                final ByteBuffer out = this.mediaCodec.getOutputBuffer(index);
                // Codec config (csd) is already in the track's format
                if (out != null && this.bufferInfo.size > 0 && this.trackIndex >= 0
                        && (this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // The muxer wants times that never go back
                    this.bufferInfo.presentationTimeUs = Math.max(this.bufferInfo.presentationTimeUs, this.lastPtsUs);
                    this.lastPtsUs = this.bufferInfo.presentationTimeUs;
                    out.position(this.bufferInfo.offset);
                    out.limit(this.bufferInfo.offset + this.bufferInfo.size);
                    this.muxer.writeSampleData(this.trackIndex, out, this.bufferInfo);
                }
                this.mediaCodec.releaseOutputBuffer(index, false);
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
            else if (!endOfStream && index == MediaCodec.INFO_TRY_AGAIN_LATER
                    || endOfStream && System.currentTimeMillis() > deadline) {
                return;
            }
        }
    }

    /** Stops and frees the codec once, then reports onStopped. */
    void release() {
        synchronized (this.sync) {
            if (this.released) {
                return;
            }
            this.released = true;
            this.isCapturing = false;
            this.requestStop = true;
            this.sync.notifyAll();
        }
        final MediaCodec codec = this.mediaCodec;
        if (codec != null) {
            quietly(codec::stop);
            quietly(codec::release);
        }
        if (this.listener != null) {
            quietly(() -> this.listener.onStopped(this));
        }
    }
}
