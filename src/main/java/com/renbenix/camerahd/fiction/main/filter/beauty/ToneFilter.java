/*
 * A single-pass colour grade. The shader brightens each channel with a curve, tints the result,
 * and blends it over the input by intensity. bindInput uploads intensity from the public field on
 * every draw, so a change shows on the next frame without rebuilding the program.
 */
package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Skin tone: lifts the shadows with a soft curve and warms towards rose, mixed in by intensity.
 */
public class ToneFilter extends BaseFilter {
    /**
     * lifted is 1-(1-x)^2, so 0 stays 0, 1 stays 1 and 0.5 becomes 0.75, which raises the darks
     * most. Red is then scaled up by 1.05, green and blue are scaled slightly down, and the result
     * is clamped to 0..1.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 lifted = 1.0 - (1.0 - c.rgb) * (1.0 - c.rgb);\n"
            + "    vec3 rosy = clamp(lifted * vec3(1.05, 0.98, 0.97), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(mix(c.rgb, rosy, intensity), c.a);\n"
            + "}";

    /** Effect strength, 0 (none) to 1. */
    public float intensity = 0.3f;
    private int uniformIntensity;

    public ToneFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformIntensity = GLES20.glGetUniformLocation(this.program, "intensity");
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        GLES20.glUniform1f(this.uniformIntensity, this.intensity);
    }
}
