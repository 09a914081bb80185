/*
 * Strength 0.95, radius 7: neighbours are sampled 3.5 and 7 texels out at 720p.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;

/**
 * Skin smoothing, level 5 of 5.
 */
public class BeautyFilterLevel5 extends BeautyFilter {
    public BeautyFilterLevel5(final Context context) {
        super(0.95f, 7.0f);
    }
}
