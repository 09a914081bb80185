/*
 * Strength 0.8, radius 6: neighbours are sampled 3 and 6 texels out at 720p.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;

/**
 * Skin smoothing, level 4 of 5.
 */
public class BeautyFilterLevel4 extends BeautyFilter {
    public BeautyFilterLevel4(final Context context) {
        super(0.8f, 6.0f);
    }
}
