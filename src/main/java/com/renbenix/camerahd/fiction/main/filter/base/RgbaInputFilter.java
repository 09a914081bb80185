package com.renbenix.camerahd.fiction.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

/**
 * An RGBA texture input drawn through a texture transform matrix, the 2D counterpart of
 * OesInputFilter.
 */
public class RgbaInputFilter extends BaseFilter {
    public final float[] transformMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    private int uniformTransform;

    public RgbaInputFilter(final Context context) {
        super(OesInputFilter.TRANSFORM_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformTransform = GLES20.glGetUniformLocation(this.program, "textureTransform");
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        GLES20.glUniformMatrix4fv(this.uniformTransform, 1, false, this.transformMatrix, 0);
    }
}
