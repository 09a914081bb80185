package com.renbenix.camerahd.fiction.main.record.filter;

import android.content.Context;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Pass-through drawer for the video encoder's EGL surface; RenderHandler.setup() builds its program
 * in the encoder thread's context.
 */
public class EncoderDrawFilter extends BaseFilter {
    public EncoderDrawFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
