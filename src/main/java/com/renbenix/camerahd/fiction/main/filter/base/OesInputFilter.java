/*
 * Turns the camera's external image into an ordinary texture for the rest of the chain. The
 * constructor switches textureTarget to the external OES target, so BaseFilter's bindInput and
 * drawQuad bind and unbind that target instead of GL_TEXTURE_2D. onInit builds the program and
 * then creates the texture the camera writes into, storing its id in oesTexture. bindInput uploads
 * transformMatrix on every draw alongside the input texture.
 */
package com.renbenix.camerahd.fiction.main.filter.base;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The camera input: samples the SurfaceTexture's external OES texture through its transform
 * matrix, giving an ordinary RGBA image to the filters after it.
 */
public class OesInputFilter extends BaseFilter {
    /** Vertex shader that applies a texture transform matrix. */
    private static final String TRANSFORM_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * An external texture can only be read through samplerExternalOES, and that sampler type needs
     * this extension directive ahead of the shader's other code.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /** The SurfaceTexture's matrix, refreshed each frame. */
    public final float[] transformMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    /** The texture the camera's SurfaceTexture is made on; created by init(). */
    public final OesTexture oesTexture = new OesTexture();
    private int uniformTransform;

    public OesInputFilter(final Context context) {
        super(TRANSFORM_VERTEX_SHADER, FRAGMENT_SHADER);
        this.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformTransform = GLES20.glGetUniformLocation(this.program, "textureTransform");
        // A new id is generated on each init, so after a new EGL context oesTexture.textureId
        // changes and no longer matches a SurfaceTexture made on the old id.
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        // External textures allow no mipmaps, so only linear or nearest filtering and
        // clamp-to-edge wrapping are set here.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        this.oesTexture.textureId = ids[0];
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        // GLES20 needs transpose false, so the matrix is read column-major. Until it is refreshed,
        // the identity default leaves coordinates unchanged.
        GLES20.glUniformMatrix4fv(this.uniformTransform, 1, false, this.transformMatrix, 0);
    }

    /** The external texture's id. */
    public static final class OesTexture {
        public int textureId;
    }
}
