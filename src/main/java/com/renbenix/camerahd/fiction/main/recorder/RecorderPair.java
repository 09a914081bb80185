package com.renbenix.camerahd.fiction.main.recorder;

import com.renbenix.camerahd.fiction.main.encoder.MediaEncoder;

/**
 * The encoders of one recording (video and audio), paused and resumed together; either may be null.
 */
public class RecorderPair {

    public MediaEncoder primaryRecorder;
    public MediaEncoder secondaryRecorder;

    public RecorderPair(final MediaEncoder primaryRecorder, final MediaEncoder secondaryRecorder) {
        this.primaryRecorder = primaryRecorder;
        this.secondaryRecorder = secondaryRecorder;
    }
}
