package com.renbenix.camerahd.fiction.main.constant;

/**
 * Clockwise rotation of an image for display.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
