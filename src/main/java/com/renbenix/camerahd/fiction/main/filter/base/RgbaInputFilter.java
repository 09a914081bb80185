package com.renbenix.camerahd.fiction.main.filter.base;

import android.content.Context;

/**
 * The RGBA fallback input: holds the camera's texture transform matrix, copied from
 * OesInputFilter when the OES texture cannot be drawn.
 */
public class RgbaInputFilter {
    public final float[] transformMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    public RgbaInputFilter(final Context context) {
    }
}
