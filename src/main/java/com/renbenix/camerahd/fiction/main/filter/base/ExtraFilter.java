package com.renbenix.camerahd.fiction.main.filter.base;

import android.content.Context;

/**
 * A spare pass-through stage that can be slotted into a chain.
 */
public class ExtraFilter extends BaseFilter {
    public ExtraFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
