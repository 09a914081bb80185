/*
 * Shifts colour temperature per pixel on the GPU: red and blue are scaled in opposite directions
 * by level, then rescaled to keep the input's luma. onInit looks up the level uniform once the
 * program exists, and bindInput uploads the field on every draw, so a changed level shows on the
 * next frame.
 */
package com.renbenix.camerahd.fiction.main.filter.whitebalance;

import android.content.Context;
import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * White balance: shifts the colour temperature (red against blue) keeping the brightness.
 */
public class WhiteBalanceFilter extends BaseFilter {
    /**
     * With level 1, mid-grey 0.5 becomes (0.625, 0.525, 0.375); the luma ratio 0.5/0.538 then
     * gives about (0.58, 0.49, 0.35). The max(..., 0.001) keeps black pixels from dividing by
     * zero.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float level;\n"
            + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 shifted = c.rgb * vec3(1.0 + 0.25 * level, 1.0 + 0.05 * level, 1.0 - 0.25 * level);\n"
            + "    shifted *= dot(c.rgb, luma) / max(dot(shifted, luma), 0.001);\n"
            + "    gl_FragColor = vec4(clamp(shifted, 0.0, 1.0), c.a);\n"
            + "}";

    /** Temperature shift: -1 cooler (bluer) through 0 unchanged to 1 warmer (more amber). */
    public float level;
    private int uniformLevel;

    public WhiteBalanceFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformLevel = GLES20.glGetUniformLocation(this.program, "level");
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        GLES20.glUniform1f(this.uniformLevel, this.level);
    }
}
