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

    public FaceProgram(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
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
        if (!this.initialized) {
            this.init();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        this.drawQuad(inputTexture, vertices, textureCoordinates);
    }
}
