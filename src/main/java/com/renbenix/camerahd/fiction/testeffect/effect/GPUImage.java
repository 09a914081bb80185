package com.renbenix.camerahd.fiction.testeffect.effect;

/**
 * Holds the preview's scale type.
 */
public final class GPUImage {
    private GPUImage() {
    }

    /** CENTER_INSIDE fits the whole image, leaving bars; CENTER_CROP fills the view, cropping. */
    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }
}
