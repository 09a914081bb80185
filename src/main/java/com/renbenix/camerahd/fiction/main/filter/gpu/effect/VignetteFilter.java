/*
 * Darkens each pixel by its distance from the image centre. strength is a public field uploaded in
 * bindInput on every draw, so a change applies at the next frame.
 */
package com.renbenix.camerahd.fiction.main.filter.gpu.effect;

import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Vignette: darkens towards the corners, by strength.
 */
public class VignetteFilter extends BaseFilter {
    /**
     * dist is scaled by sqrt 2 so a corner, 0.707 from the centre, gives 1.0. shade is 0 within
     * 0.35 and reaches strength at the corners. With the default 0.6, corners keep 40% of their
     * colour.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float strength;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float dist = length(textureCoordinate - 0.5) * 1.4142136;\n"
            + "    float shade = smoothstep(0.35, 1.0, dist) * strength;\n"
            + "    gl_FragColor = vec4(c.rgb * (1.0 - shade), c.a);\n"
            + "}";

    /** How dark the corners get, 0 (none) to 1 (black). */
    public float strength = 0.6f;
    private int uniformStrength;

    public VignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformStrength = GLES20.glGetUniformLocation(this.program, "strength");
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        GLES20.glUniform1f(this.uniformStrength, this.strength);
    }
}
