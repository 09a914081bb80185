package com.renbenix.camerahd.fiction.main.face.render.program.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads a Bitmap to a GL texture on the GL thread.
 */
public final class TextureLoader {
    public static final int NO_TEXTURE = -1;

    private TextureLoader() {
    }

    /**
     * Uploads into a new texture when usedTexture is NO_TEXTURE, otherwise replaces usedTexture's
     * pixels. Returns the texture id; recycles the bitmap when asked.
     */
    public static int loadTexture(final Bitmap bitmap, final int usedTexture, final boolean recycle) {
        final int[] ids = new int[1];
        if (usedTexture == NO_TEXTURE) {
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        else {
            ids[0] = usedTexture;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexture);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return ids[0];
    }
}
