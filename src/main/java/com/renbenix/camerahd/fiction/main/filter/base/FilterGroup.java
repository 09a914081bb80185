package com.renbenix.camerahd.fiction.main.filter.base;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Draws its filters in order, each into its own framebuffer feeding the next; the last one draws
 * into whatever framebuffer was bound. Filters may be added or swapped from any thread: a new one
 * is initialised and sized on the GL thread at the next draw, a replaced one destroyed there
 * (a replaced group is kept instead, see setFilter).
 */
public class FilterGroup extends BaseFilter {
    private final List<BaseFilter> filters = new CopyOnWriteArrayList<>();
    /** Intermediate buffers, used on the GL thread only. */
    private final List<FrameBuffer> frameBuffers = new ArrayList<>();
    /** Groups setFilter swapped out, kept built for their owner to put back. */
    private final Set<BaseFilter> keptGroups = new CopyOnWriteArraySet<>();

    public FilterGroup() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void addFilter(final BaseFilter filter) {
        this.filters.add(filter);
    }

    public void setFilter(final BaseFilter filter, final int index) {
        final BaseFilter old = this.filters.set(index, filter);
        this.keptGroups.remove(filter);
        // A replaced group keeps its GL state: its owner may put it back (hold-to-compare).
        if (old instanceof FilterGroup && old != filter) {
            this.keptGroups.add(old);
        }
        else if (old != filter) {
            this.destroyLater(old);
        }
    }

    public void removeFilter(final int index) {
        this.destroyLater(this.filters.remove(index));
    }

    private void destroyLater(final BaseFilter filter) {
        this.runOnDraw(new Runnable() {
            @Override
            public final void run() {
                if (!FilterGroup.this.filters.contains(filter)) {
                    filter.destroy();
                }
            }
        });
    }

    /**
     * On a new EGL context the old buffers are gone, so they are only forgotten; kept groups are
     * rebuilt when put back.
     */
    @Override
    protected void onInit() {
        this.frameBuffers.clear();
        for (final BaseFilter group : this.keptGroups) {
            group.initialized = false;
        }
        for (final BaseFilter filter : this.filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        this.deleteFrameBuffers();
        for (final BaseFilter filter : this.filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(final int textureId) {
        this.runPendingOnDrawTasks();
        if (!this.initialized) {
            this.init();
        }
        final List<BaseFilter> list = new ArrayList<>(this.filters);
        final int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        for (int i = 0; i < list.size(); ++i) {
            final BaseFilter filter = list.get(i);
            if (!filter.initialized) {
                filter.init();
            }
            if (filter.outputWidth != this.outputWidth || filter.outputHeight != this.outputHeight) {
                filter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
            }
            if (i == list.size() - 1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                filter.onDraw(input);
            }
            else {
                while (this.frameBuffers.size() <= i) {
                    this.frameBuffers.add(new FrameBuffer().create(this.outputWidth, this.outputHeight));
                }
                final FrameBuffer buffer = this.frameBuffers.get(i);
                buffer.bind();
                filter.onDraw(input);
                input = buffer.textureId;
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.deleteFrameBuffers();
        for (final BaseFilter filter : this.filters) {
            filter.destroy();
        }
    }

    private void deleteFrameBuffers() {
        for (final FrameBuffer buffer : this.frameBuffers) {
            buffer.delete();
        }
        this.frameBuffers.clear();
    }
}
