package com.renbenix.camerahd.fiction.main.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MPEG-4 file written by the recording's encoders; it starts once every encoder added its track.
 */
public class MediaMuxerWrapper {

    private static final long JOIN_MS = 2000L;

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private int trackCount;
    private boolean isStarted;
    private boolean released;

    public MediaMuxerWrapper(final String outputPath) throws IOException {
        this.outputPath = outputPath;
        this.mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    /** Called from the encoders' constructors, before prepare(). */
    synchronized void addEncoder(final MediaEncoder encoder) {
        this.encoders.add(encoder);
    }

    /** Prepares every encoder; on a failure all are released and the muxer is freed. */
    public void prepare() throws IOException {
        try {
            for (final MediaEncoder encoder : this.encoders) {
                encoder.prepare();
            }
        }
        catch (IOException | RuntimeException ex) {
            stopRecording();
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
        }
    }

    public void startRecording() {
        for (final MediaEncoder encoder : this.encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Ends every encoder's stream, waits for their threads (bounded), then stops the muxer if it
     * started and releases it. Never throws.
     */
    public void stopRecording() {
        for (final MediaEncoder encoder : this.encoders) {
            encoder.stopRecording();
        }
        for (final MediaEncoder encoder : this.encoders) {
            encoder.join(JOIN_MS);
        }
        synchronized (this) {
            if (this.released) {
                return;
            }
            this.released = true;
            if (this.isStarted) {
                this.isStarted = false;
                // Throws when no sample was written
                MediaEncoder.quietly(this.mediaMuxer::stop);
            }
            MediaEncoder.quietly(this.mediaMuxer::release);
            notifyAll();
        }
    }

    synchronized int addTrack(final MediaFormat format) {
        if (this.isStarted || this.released) {
            return -1;
        }
        this.trackCount++;
        return this.mediaMuxer.addTrack(format);
    }

    /**
     * Starts the muxer when the last encoder has added its track; otherwise waits at most millis
     * for the other tracks, or until the encoder is asked to stop.
     */
    synchronized void start(final long millis, final MediaEncoder encoder) {
        if (!this.isStarted && !this.released && this.trackCount == this.encoders.size()) {
            this.mediaMuxer.start();
            this.isStarted = true;
            notifyAll();
        }
        final long deadline = System.currentTimeMillis() + millis;
        while (!this.isStarted && !this.released && !encoder.requestStop && System.currentTimeMillis() < deadline) {
            try {
                wait(100L);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Written only while started; samples before the start or after the stop are dropped. */
    synchronized void writeSampleData(final int trackIndex, final ByteBuffer buffer, final MediaCodec.BufferInfo info) {
        if (this.isStarted && !this.released && trackIndex >= 0) {
            this.mediaMuxer.writeSampleData(trackIndex, buffer, info);
        }
    }
}
