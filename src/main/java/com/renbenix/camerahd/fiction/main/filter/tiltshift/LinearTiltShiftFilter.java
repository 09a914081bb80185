package com.renbenix.camerahd.fiction.main.filter.tiltshift;

import android.content.Context;

/**
 * Linear tilt-shift: a sharp band across the image through the centre, along the input's x axis.
 */
public class LinearTiltShiftFilter extends TiltShiftFilter {
    public LinearTiltShiftFilter(final Context context) {
        super("abs(textureCoordinate.y - center.y)");
    }
}
