/*
 * Strength 0.5, radius 4: neighbours are sampled 2 and 4 texels out at 720p.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;

/**
 * Skin smoothing, level 2 of 5.
 */
public class BeautyFilterLevel2 extends BeautyFilter {
    public BeautyFilterLevel2(final Context context) {
        super(0.5f, 4.0f);
    }
}
