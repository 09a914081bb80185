/*
 * Strength 0.35, radius 3: neighbours are sampled 1.5 and 3 texels out at 720p.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;

/**
 * Skin smoothing, level 1 of 5.
 */
public class BeautyFilterLevel1 extends BeautyFilter {
    public BeautyFilterLevel1(final Context context) {
        super(0.35f, 3.0f);
    }
}
