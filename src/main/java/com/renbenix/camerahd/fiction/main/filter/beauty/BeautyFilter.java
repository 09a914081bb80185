package com.renbenix.camerahd.fiction.main.filter.beauty;

import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Skin smoothing: an edge-keeping (bilateral-style) average of a ring of neighbours, where
 * samples close in colour weigh more, mixed over the original by the level's strength with a
 * slight brightening.
 */
class BeautyFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float strength;\n"
            + "uniform float radius;\n"
            + "void main() {\n"
            + "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = centre.rgb;\n"
            + "    float total = 1.0;\n"
            + "    for (int i = 0; i < 12; i++) {\n"
            + "        float angle = float(i) * 0.5235988;\n"
            + "        vec2 dir = vec2(cos(angle), sin(angle)) * texelSize * radius;\n"
            + "        for (int r = 1; r <= 2; r++) {\n"
            + "            vec3 c = texture2D(inputImageTexture, textureCoordinate + dir * float(r) * 0.5).rgb;\n"
            + "            vec3 d = c - centre.rgb;\n"
            + "            float w = exp(-dot(d, d) * 60.0);\n"
            + "            sum += c * w;\n"
            + "            total += w;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 result = mix(centre.rgb, sum / total, strength);\n"
            + "    result += (1.0 - result) * 0.08 * strength;\n"
            + "    gl_FragColor = vec4(result, centre.a);\n"
            + "}";

    private final float strength;
    private final float radius;
    private int uniformTexelSize;
    private int uniformStrength;
    private int uniformRadius;

    /** strength 0..1 is how much of the smoothed colour is used; radius is in texels at 720p. */
    BeautyFilter(final float strength, final float radius) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.strength = strength;
        this.radius = radius;
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformTexelSize = GLES20.glGetUniformLocation(this.program, "texelSize");
        this.uniformStrength = GLES20.glGetUniformLocation(this.program, "strength");
        this.uniformRadius = GLES20.glGetUniformLocation(this.program, "radius");
    }

    /** The radius grows with the output so a photo is smoothed like the preview. */
    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        final float scale = Math.max(1.0f, Math.min(this.outputWidth, this.outputHeight) / 720.0f);
        GLES20.glUniform2f(this.uniformTexelSize, scale / Math.max(1, this.outputWidth), scale / Math.max(1, this.outputHeight));
        GLES20.glUniform1f(this.uniformStrength, this.strength);
        GLES20.glUniform1f(this.uniformRadius, this.radius);
    }
}
