package com.renbenix.camerahd.fiction.main.filter.tiltshift;

import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Tilt-shift: keeps a sharp area around the centre and blurs more the further a pixel lies outside
 * it. Subclasses give the distance that defines the area's shape.
 */
class TiltShiftFilter extends BaseFilter {
    private static final String FRAGMENT_HEAD = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform vec2 center;\n"
            + "uniform float blurSize;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = c.rgb;\n"
            + "    for (int i = 0; i < 12; i++) {\n"
            + "        float angle = float(i) * 0.5235988;\n"
            + "        vec2 dir = vec2(cos(angle), sin(angle)) * texelSize;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + dir * 3.0).rgb;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + dir * 7.0).rgb;\n"
            + "    }\n"
            + "    float dist = ";
    private static final String FRAGMENT_TAIL = ";\n"
            + "    float edge = blurSize * 0.5;\n"
            + "    float amount = smoothstep(edge, edge + 0.2, dist);\n"
            + "    gl_FragColor = vec4(mix(c.rgb, sum / 25.0, amount), c.a);\n"
            + "}";

    /** Size of the sharp area as a fraction of the image: its diameter or band height. */
    public float blurSize = 0.4f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private int uniformTexelSize;
    private int uniformCenter;
    private int uniformBlurSize;

    /** distance is a GLSL expression over textureCoordinate and center. */
    TiltShiftFilter(final String distance) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_HEAD + distance + FRAGMENT_TAIL);
    }

    /** Centre of the sharp area, 0..1 across and down the image. */
    public void setCenter(final float x, final float y) {
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformTexelSize = GLES20.glGetUniformLocation(this.program, "texelSize");
        this.uniformCenter = GLES20.glGetUniformLocation(this.program, "center");
        this.uniformBlurSize = GLES20.glGetUniformLocation(this.program, "blurSize");
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        final float scale = Math.max(1.0f, Math.min(this.outputWidth, this.outputHeight) / 720.0f);
        GLES20.glUniform2f(this.uniformTexelSize, scale / Math.max(1, this.outputWidth), scale / Math.max(1, this.outputHeight));
        GLES20.glUniform2f(this.uniformCenter, this.centerX, this.centerY);
        GLES20.glUniform1f(this.uniformBlurSize, this.blurSize);
    }
}
