/*
 * Encodes video by drawing frames into the codec's input surface instead of passing buffers.
 * prepare() configures an H.264 codec at even dimensions, takes its input surface, starts it and
 * starts a RenderHandler of the same size. Each frameAvailableSoon() asks the render thread for
 * one frame stamped with the encoder's clock and then requests a drain. Stopping ends the render
 * thread before signalling end of stream, and release() frees the render thread, the codec through
 * the superclass, and then the surface.
 */
package com.renbenix.camerahd.fiction.main.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 track fed through the codec's input Surface, which the RenderHandler draws into.
 */
public class VideoEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final float BITS_PER_PIXEL = 0.25f;

    private final int width;
    private final int height;
    public RenderHandler renderHandler;
    public Surface surface;

    public VideoEncoder(final MediaMuxerWrapper muxer, final MediaEncoder.Listener listener, final int width,
            final int height) {
        super(muxer, listener);
        // The codec wants even sizes
        this.width = Math.max(2, width & ~1);
        this.height = Math.max(2, height & ~1);
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Example: 1280x720 gives 0.25 * 30 * 921600 = 6,912,000 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * this.width * this.height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        this.mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec only allows the input surface between configure() and start().
        this.surface = this.mediaCodec.createInputSurface();
        this.mediaCodec.start();
        this.renderHandler = RenderHandler.createHandler(this.width, this.height);
        notifyPrepared();
    }

    /** Called once per preview frame: the render thread draws it, then the drain loop runs. */
    public void frameAvailableSoon() {
        final RenderHandler handler = this.renderHandler;
        if (handler != null && acceptsInput()) {
            // Microseconds from getPtsUs() become the nanoseconds eglPresentationTimeANDROID
            // takes.
            handler.draw(getPtsUs() * 1000L);
            requestDrain();
        }
    }

    @Override
    void signalEndOfInput() {
        // The render thread stops before end of stream is signalled, so no frame is drawn after
        // it.
        releaseRenderHandler();
        final MediaCodec codec = this.mediaCodec;
        if (codec != null) {
            quietly(codec::signalEndOfInputStream);
        }
    }

    private void releaseRenderHandler() {
        if (this.renderHandler != null) {
            this.renderHandler.release();
        }
    }

    @Override
    void release() {
        releaseRenderHandler();
        super.release();
        // The surface is released last, after the render thread that draws into it has stopped.
        if (this.surface != null) {
            this.surface.release();
        }
    }
}
