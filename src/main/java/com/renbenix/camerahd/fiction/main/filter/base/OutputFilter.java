package com.renbenix.camerahd.fiction.main.filter.base;

import android.content.Context;

/**
 * The last stage: copies its input into the bound framebuffer, normally the screen.
 */
public class OutputFilter extends BaseFilter {
    public OutputFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
