/*
 * Wraps one offscreen render target. create allocates an empty RGBA texture of the given size and
 * a framebuffer that draws into it, bind makes it the draw target, and delete frees both.
 * FilterGroup makes one per stage except the last, binds it before that stage draws, and passes
 * textureId to the next stage as its input.
 */
package com.renbenix.camerahd.fiction.main.filter.base;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer with an RGBA texture as its colour attachment.
 */
public class FrameBuffer {
    public int frameBufferId;
    public int textureId;

    /** Creates the texture and framebuffer on the GL thread; the previous binding is kept. */
    public FrameBuffer create(final int width, final int height) {
        // The current binding is read first and restored at the end, so creating a buffer in the
        // middle of a draw, as FilterGroup does, leaves later draws where they were.
        final int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        this.textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        // A null pixel pointer only allocates storage, so the contents are undefined until a
        // filter draws into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        this.frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBufferId);
        // Level 0 of the texture becomes colour attachment 0, so anything drawn while this
        // framebuffer is bound lands in textureId.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                this.textureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        return this;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBufferId);
    }

    public void delete() {
        GLES20.glDeleteFramebuffers(1, new int[] { this.frameBufferId }, 0);
        GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
    }
}
