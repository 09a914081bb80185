package com.renbenix.camerahd.fiction.main.face.render.program.base;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the filtered preview into the renderer's framebuffer through the given quad and texture
 * coordinates (which carry the rotation, flip and crop), with the faces last found.
 */
public class FaceProgram extends GLProgram {
    /** Faces from the last setFaces: count, landmarks and the view size they refer to. */
    public int faceCount;
    public PointF[][] faces;
    public int faceWidth;
    public int faceHeight;
    private int outputWidth;
    private int outputHeight;

    public FaceProgram(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void onOutputSizeChanged(final int width, final int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setFaces(final int count, final PointF[][] points, final int width, final int height) {
        this.faceCount = count;
        this.faces = points;
        this.faceWidth = width;
        this.faceHeight = height;
    }

    /** Renders inputTexture into targetFrameBuffer, leaving it bound. Builds itself if needed. */
    public void draw(final int inputTexture, final int targetFrameBuffer, final FloatBuffer vertices,
            final FloatBuffer textureCoordinates) {
        this.runPendingOnDrawTasks();
        this.init();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        if (this.outputWidth > 0 && this.outputHeight > 0) {
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        }
        GLES20.glUseProgram(this.program);
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        textureCoordinates.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(this.uniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
