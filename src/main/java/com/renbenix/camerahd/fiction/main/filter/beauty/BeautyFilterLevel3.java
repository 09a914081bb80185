/*
 * Strength 0.65, radius 5: neighbours are sampled 2.5 and 5 texels out at 720p.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;

/**
 * Skin smoothing, level 3 of 5.
 */
public class BeautyFilterLevel3 extends BeautyFilter {
    public BeautyFilterLevel3(final Context context) {
        super(0.65f, 5.0f);
    }
}
