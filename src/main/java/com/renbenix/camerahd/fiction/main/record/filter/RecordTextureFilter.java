package com.renbenix.camerahd.fiction.main.record.filter;

import android.content.Context;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * Last stage of the preview chain: it draws nothing (the renderer draws the face program over its
 * input next), it remembers the chain's output texture (inputTextureId) and holds the texture
 * handed to the video encoder (recordTextureId).
 */
public class RecordTextureFilter extends BaseFilter {
    /** The texture this filter was last handed, i.e. the filtered preview. */
    public int inputTextureId;
    /** The texture the encoder draws from; set by the renderer. */
    public int recordTextureId;

    public RecordTextureFilter(final Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    @Override
    public void onDraw(final int textureId) {
        this.runPendingOnDrawTasks();
        this.inputTextureId = textureId;
    }
}
