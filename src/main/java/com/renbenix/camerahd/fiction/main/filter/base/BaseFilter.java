package com.renbenix.camerahd.fiction.main.filter.base;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GLES20 program drawn over a full-screen quad: it samples one input texture into the bound
 * framebuffer. With the default shaders it is a pass-through.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    private static final String TAG = "BaseFilter";
    /** Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    private static final float[] CUBE = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
    /** Texture coordinates matching CUBE, so the input keeps its orientation. */
    private static final float[] TEXTURE = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

    private final String vertexShader;
    private final String fragmentShader;
    /** GL_TEXTURE_2D, or the external-image target for camera input. */
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    protected final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    protected boolean initialized;
    protected int program;
    protected int outputWidth;
    protected int outputHeight;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;

    public BaseFilter(final String vertexShader, final String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Compiles and links on the GL thread, always: it is called when a new EGL context exists, so
     * everything is created again. Draws build only a filter not built yet.
     */
    public void init() {
        this.onInit();
        this.initialized = true;
    }

    /** Builds the program and looks up its locations; subclasses add their own after this. */
    protected void onInit() {
        this.program = loadProgram(this.vertexShader, this.fragmentShader);
        this.attribPosition = GLES20.glGetAttribLocation(this.program, "position");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.uniformTexture = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
    }

    public void onOutputSizeChanged(final int width, final int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /** Draws the quad sampling textureId into whatever framebuffer is bound. */
    public void onDraw(final int textureId) {
        this.runPendingOnDrawTasks();
        if (!this.initialized) {
            this.init();
        }
        this.drawQuad(textureId, this.cubeBuffer, this.textureBuffer);
    }

    /** Draws the quad given by vertices and textureCoordinates, sampling textureId (built program). */
    protected void drawQuad(final int textureId, final FloatBuffer vertices, final FloatBuffer textureCoordinates) {
        GLES20.glUseProgram(this.program);
        if (this.outputWidth > 0 && this.outputHeight > 0) {
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        }
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        textureCoordinates.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        this.bindInput(textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(this.textureTarget, 0);
    }

    /** Binds the input to unit 0; subclasses set their uniforms here too. */
    protected void bindInput(final int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, textureId);
        GLES20.glUniform1i(this.uniformTexture, 0);
    }

    /** Queues a task that runs on the GL thread at the next draw. */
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

    public void destroy() {
        this.initialized = false;
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    /** Compiles both shaders and links them; 0 (logged) when that fails. */
    public static int loadProgram(final String vertexSource, final String fragmentSource) {
        final int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        final int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(final int type, final String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer toBuffer(final float[] values) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
