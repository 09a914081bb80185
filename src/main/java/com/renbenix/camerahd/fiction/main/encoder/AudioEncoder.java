/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone and encodes it to AAC-LC through
 * MediaCodec for the shared muxer. prepare creates the codec and the AudioRecord. startRecording
 * starts the base drain thread and then a capture thread, which queues each read with a timestamp
 * that leaves out pauses and then wakes the drain. On stop, signalEndOfInput waits for capture and
 * then queues an empty end-of-stream buffer. release frees the codec first and then the
 * AudioRecord.
 */
package com.renbenix.camerahd.fiction.main.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC track recorded from the microphone: a capture thread feeds AudioRecord PCM into the codec.
 */
public class AudioEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    // One AAC frame of 16-bit mono PCM
    private static final int FRAME_BYTES = 1024 * 2;
    /**
     * The longest time signalEndOfInput and release wait for the capture thread.
     */
    private static final long CAPTURE_JOIN_MS = 1000L;

    private AudioRecord audioRecord;
    private Thread captureThread;

    public AudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoder.Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        this.mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.mediaCodec.start();
        final int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least 25 frames (51200 bytes), or the platform minimum if that is larger.
        final int bufferSize = Math.max(minSize, FRAME_BYTES * 25);
        try {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        catch (RuntimeException ex) {
            // Turns a constructor failure into the IOException that prepare declares.
            throw new IOException("AudioRecord unavailable", ex);
        }
        // An AudioRecord that did not initialize also fails prepare, before notifyPrepared, so the
        // listener hears onPrepared only after both parts are ready.
        if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IOException("AudioRecord not initialized");
        }
        notifyPrepared();
    }

    @Override
    void startRecording() {
        super.startRecording();
        // isCapturing is set only when super started its drain thread, and the null check keeps
        // repeated calls from starting a second capture thread.
        if (this.captureThread == null && this.audioRecord != null && this.isCapturing) {
            this.captureThread = new Thread(this::capture, "AudioCapture");
            this.captureThread.setDaemon(true);
            this.captureThread.start();
        }
    }

    /** Reads the mic until stopped; while paused the samples are read and dropped. */
    private void capture() {
        // One buffer is reused; queueInput copies it into the codec before the next read
        // overwrites it.
        final byte[] pcm = new byte[FRAME_BYTES];
        final AudioRecord record = this.audioRecord;
        try {
            record.startRecording();
            while (this.isCapturing && !this.requestStop) {
                final int read = record.read(pcm, 0, FRAME_BYTES);
                // When samples were read but input is not accepted, they are dropped and the loop
                // reads again at once; only a read of zero or less sleeps 10 ms.
                if (read > 0 && acceptsInput()) {
                    // Each full read is 1024 samples, about 23.2 ms of sound at 44100 Hz.
                    queueInput(pcm, read, getPtsUs(), 0);
                    requestDrain();
                }
                else if (read <= 0) {
                    Thread.sleep(10L);
                }
            }
        }
        catch (InterruptedException | RuntimeException ex) {}
        finally {
            // Stops the recording in every case, including interrupts and codec errors.
            quietly(record::stop);
        }
    }

    /** False when the codec had no free input buffer (the samples are dropped). */
    private boolean queueInput(final byte[] pcm, final int length, final long ptsUs, final int flags) {
        // Waits up to TIMEOUT_USEC (10 ms) for a free input buffer.
        final int index = this.mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0) {
            return false;
        }
        final ByteBuffer in = this.mediaCodec.getInputBuffer(index);
        int size = 0;
        if (in != null && pcm != null) {
            in.clear();
            // Copies at most what the buffer holds, so extra bytes of a frame are lost; a null pcm
            // queues size 0.
            size = Math.min(length, in.remaining());
            in.put(pcm, 0, size);
        }
        // Queued even when empty, which is how the end-of-stream flag is sent with no data.
        this.mediaCodec.queueInputBuffer(index, 0, size, ptsUs, flags);
        return true;
    }

    @Override
    void signalEndOfInput() {
        // Waits up to one second for capture to end, so that normally no PCM is queued after end
        // of stream.
        joinQuietly(this.captureThread, CAPTURE_JOIN_MS);
        try {
            // Draining between tries frees input buffers
            for (int i = 0; i < 20 && this.mediaCodec != null; i++) {
                if (queueInput(null, 0, getPtsUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                    return;
                }
                drain(false);
            }
        }
        catch (RuntimeException ex) {}
    }

    @Override
    void release() {
        // Stops the codec and clears isCapturing first, which ends the capture loop
        super.release();
        // The capture loop ends at its next check once isCapturing is false; the AudioRecord is
        // released only after this wait.
        joinQuietly(this.captureThread, CAPTURE_JOIN_MS);
        final AudioRecord record = this.audioRecord;
        this.audioRecord = null;
        if (record != null) {
            quietly(record::release);
        }
    }
}
