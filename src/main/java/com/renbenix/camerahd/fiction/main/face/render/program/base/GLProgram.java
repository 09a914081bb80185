package com.renbenix.camerahd.fiction.main.face.render.program.base;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

import java.util.LinkedList;
import java.util.Objects;

/**
 * A linked GLES20 program with the usual quad inputs (position, inputTextureCoordinate,
 * inputImageTexture) and a queue of tasks run on the GL thread before drawing.
 */
public class GLProgram {
    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private EGLContext glContext;
    private boolean initialized;
    protected int program;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;

    public GLProgram(final String vertexShader, final String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program on the GL thread; again only on a new EGL context. */
    public void init() {
        final EGLContext context = EGL14.eglGetCurrentContext();
        if (this.initialized && Objects.equals(context, this.glContext)) {
            return;
        }
        this.glContext = context;
        this.program = BaseFilter.loadProgram(this.vertexShader, this.fragmentShader);
        this.attribPosition = GLES20.glGetAttribLocation(this.program, "position");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.uniformTexture = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.initialized = true;
    }

    public int getProgram() {
        return this.program;
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.addLast(runnable);
        }
    }

    protected final void runPendingOnDrawTasks() {
        while (true) {
            final Runnable task;
            synchronized (this.pendingTasks) {
                task = this.pendingTasks.pollFirst();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** Deletes the GL program (GL thread). */
    public void destroy() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
        this.initialized = false;
    }

    /** Drops the tasks still queued. */
    public void release() {
        synchronized (this.pendingTasks) {
            this.pendingTasks.clear();
        }
    }
}
