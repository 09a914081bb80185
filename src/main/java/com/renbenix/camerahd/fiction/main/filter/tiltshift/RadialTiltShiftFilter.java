package com.renbenix.camerahd.fiction.main.filter.tiltshift;

import android.content.Context;

/**
 * Radial tilt-shift: a sharp ellipse (a circle on a square image) around the centre.
 */
public class RadialTiltShiftFilter extends TiltShiftFilter {
    public RadialTiltShiftFilter(final Context context) {
        super("distance(textureCoordinate, center)");
    }
}
