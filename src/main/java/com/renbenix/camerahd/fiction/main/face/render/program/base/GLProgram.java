package com.renbenix.camerahd.fiction.main.face.render.program.base;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * A linked GLES20 program with the usual quad inputs (position, inputTextureCoordinate,
 * inputImageTexture) and a queue of tasks run on the GL thread before drawing; BaseFilter builds,
 * queues and destroys it.
 */
public class GLProgram extends BaseFilter {
    public GLProgram(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public int getProgram() {
        return this.program;
    }

    /** Drops the tasks still queued. */
    public void release() {
        synchronized (this.pendingTasks) {
            this.pendingTasks.clear();
        }
    }
}
