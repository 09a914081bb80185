package com.renbenix.camerahd.fiction.main.util;

import com.renbenix.camerahd.fiction.main.constant.Rotation;

/**
 * Texture coordinates for the renderer's quad (top-left, bottom-left, top-right, bottom-right)
 * that show an image, whose top row is at t = 0, rotated clockwise by a Rotation.
 */
public final class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f };
    public static final float[] TEXTURE_ROTATED_90 = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };
    public static final float[] TEXTURE_ROTATED_180 = { 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f };
    public static final float[] TEXTURE_ROTATED_270 = { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };

    private TextureRotationUtil() {
    }

    /** The 8 coordinates for rotation (null is NORMAL), then mirrored across s (flipH) and/or t (flipV). */
    public static float[] getRotation(final Rotation rotation, final boolean flipH, final boolean flipV) {
        final float[] base;
        switch (rotation == null ? Rotation.NORMAL : rotation) {
            case ROTATION_90:
                base = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                base = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                base = TEXTURE_ROTATED_270;
                break;
            default:
                base = TEXTURE_NO_ROTATION;
                break;
        }
        final float[] coords = base.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipH) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipV) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
