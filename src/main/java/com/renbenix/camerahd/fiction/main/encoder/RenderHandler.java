/*
 * Runs one thread that owns an EGL context and window surface for the encoder and draws frames on
 * request. A GL thread fills drawer, sharedContext, textureId, surface and isRecordable under
 * sync, sets requestSetEglContext and waits; run() answers by calling setup() and notifying. Each
 * draw() then wakes the loop, which renders textureId once with the latest timestamp. Calls go in
 * the order createHandler(), set-up request, draw() calls, then release(), and the thread's
 * finally frees EGL however the loop ends.
 */
package com.renbenix.camerahd.fiction.main.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Render thread of the video encoder: draws the shared preview texture into the encoder's
 * input surface through its own EGL context, shared with the preview's.
 */
public final class RenderHandler implements Runnable {

    // EGL_RECORDABLE_ANDROID: the config can feed a video encoder
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final long JOIN_MS = 500L;

    /** Guards every field below; the GL thread sets them, notifyAll()s and waits for the answer. */
    public final Object sync = new Object();
    public BaseFilter drawer;
    public boolean requestRelease;
    /**
     * Null means no sharing: setup() falls back to EGL_NO_CONTEXT, and then textureId from another
     * context cannot be sampled.
     */
    public EGLContext sharedContext;
    public int textureId;
    /**
     * Passed as the native window to eglCreateWindowSurface.
     */
    public Object surface;
    public boolean requestSetEglContext;
    public boolean isRecordable;
    /**
     * Any non-zero count gives one frame, so requests that come faster than frames collapse into
     * one and only the last drawPtsNs is used.
     */
    private int requestDraw;
    private long drawPtsNs;
    private final int width;
    private final int height;
    private Thread thread;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Set only at the end of a complete setup() and cleared by releaseEgl(), both on the render
     * thread; while false, draw requests are consumed without drawing.
     */
    private boolean ready;

    private RenderHandler(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /** Starts the render thread for an output of width x height. */
    static RenderHandler createHandler(final int width, final int height) {
        final RenderHandler handler = new RenderHandler(width, height);
        handler.thread = new Thread(handler, "RenderHandler");
        // A daemon thread does not keep the process alive if release() is never called.
        handler.thread.setDaemon(true);
        handler.thread.start();
        return handler;
    }

    /** Asks for one frame of textureId, stamped with ptsNs. */
    void draw(final long ptsNs) {
        synchronized (this.sync) {
            // requestRelease is also set by the thread's finally, so draws after the thread ended
            // are dropped here.
            if (this.requestRelease) {
                return;
            }
            this.requestDraw++;
            this.drawPtsNs = ptsNs;
            this.sync.notifyAll();
        }
    }

    /** Ends the thread, which frees its EGL objects; waits for it a bounded time. */
    void release() {
        synchronized (this.sync) {
            this.requestRelease = true;
            this.sync.notifyAll();
        }
        // Waits at most 500 ms; the thread still frees its EGL objects itself when it gets there.
        MediaEncoder.joinQuietly(this.thread, JOIN_MS);
    }

    @Override
    public void run() {
        try {
            while (true) {
                final long ptsNs;
                synchronized (this.sync) {
                    while (!this.requestRelease && !this.requestSetEglContext && this.requestDraw == 0) {
                        // The timed wait and the loop re-check the three conditions after spurious
                        // or missed wake-ups.
                        this.sync.wait(500L);
                    }
                    // Release is checked first, so a pending set-up or draw is abandoned.
                    if (this.requestRelease) {
                        break;
                    }
                    if (this.requestSetEglContext) {
                        this.requestSetEglContext = false;
                        try {
                            // setup() runs while holding sync, so the waiting GL thread cannot
                            // change the public fields halfway through.
                            setup();
                        }
                        catch (RuntimeException ex) {
                            // A failed set-up leaves ready false; later draws are skipped until
                            // another set-up request succeeds.
                            releaseEgl();
                        }
                        finally {
                            // Frees the GL thread waiting in its hand-shake
                            this.sync.notifyAll();
                        }
                        // A draw still pending is served on the next pass, after the new context
                        // exists.
                        continue;
                    }
                    this.requestDraw = 0;
                    // The timestamp is copied under the lock while drawFrame runs outside it, so
                    // draw() callers are not blocked by GL work.
                    ptsNs = this.drawPtsNs;
                }
                if (this.ready) {
                    drawFrame(ptsNs);
                }
            }
        }
        catch (InterruptedException ex) {}
        finally {
            // Also runs after an interrupt; setting requestRelease then makes later draw() calls
            // return early.
            releaseEgl();
            synchronized (this.sync) {
                this.requestRelease = true;
                this.sync.notifyAll();
            }
        }
    }

    private void setup() {
        // A repeated set-up first frees the previous context, surface and drawer.
        releaseEgl();
        this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        final int[] version = new int[2];
        if (!isSet(this.eglDisplay, EGL14.EGL_NO_DISPLAY)
                || !EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // The recordable pair is cut off by EGL_NONE when the surface is not for an encoder
        final int[] attribs = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                this.isRecordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] count = new int[1];
        // Only one config is asked for; a null slot means none matched.
        if (!EGL14.eglChooseConfig(this.eglDisplay, attribs, 0, configs, 0, 1, count, 0) || configs[0] == null) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        final EGLContext shared = this.sharedContext != null ? this.sharedContext : EGL14.EGL_NO_CONTEXT;
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], shared,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
        if (!isSet(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglCreateContext failed");
        }
        this.eglSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], this.surface,
                new int[] { EGL14.EGL_NONE }, 0);
        if (!isSet(this.eglSurface, EGL14.EGL_NO_SURFACE)
                || !EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new RuntimeException("window surface failed");
        }
        // The drawer builds its GL objects on this context and is sized to the encoder output.
        if (this.drawer != null) {
            this.drawer.init();
            this.drawer.onOutputSizeChanged(this.width, this.height);
        }
        this.ready = true;
    }

    private void drawFrame(final long ptsNs) {
        try {
            EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (this.drawer != null) {
                this.drawer.onDraw(this.textureId);
            }
            // The nanosecond stamp becomes the encoded frame's timestamp.
            EGLExt.eglPresentationTimeANDROID(this.eglDisplay, this.eglSurface, ptsNs);
            // Swapping submits the frame to the encoder's input surface.
            EGL14.eglSwapBuffers(this.eglDisplay, this.eglSurface);
        }
        catch (RuntimeException ex) {}
    }

    private void releaseEgl() {
        this.ready = false;
        // No display means set-up never got past its first step, so there is nothing to free.
        if (!isSet(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            return;
        }
        try {
            final boolean hasSurface = isSet(this.eglSurface, EGL14.EGL_NO_SURFACE);
            // The drawer's GL objects are deleted with their context current, before that context
            // is destroyed.
            if (hasSurface && this.drawer != null) {
                EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
                this.drawer.destroy();
            }
            // Unbinding first lets the surface and context actually be destroyed.
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (hasSurface) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
            }
            if (isSet(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            }
            EGL14.eglReleaseThread();
        }
        catch (RuntimeException ex) {}
        // Handles are reset even if a call above threw, so the next releaseEgl() or isSet() sees
        // them as empty.
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    /** EGL reports failure with a handle equal to the EGL_NO_* one (null where EGL is not native). */
    private static boolean isSet(final Object handle, final Object none) {
        return handle != null && !handle.equals(none);
    }
}
