package com.renbenix.camerahd.fiction.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Transparent layer over the preview that shows the chosen stickers; the renderer draws the same
 * stickers into the saved photo.
 */
public class StickerView extends View {

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private int nextId;

    public StickerView(final Context context) {
        super(context);
    }

    public StickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stickers in the order they were added, keyed by id. */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return this.bank;
    }

    /** Adds the bitmap as a new sticker in the middle of the view. */
    public void addSticker(final Bitmap bitmap) {
        this.bank.put(++this.nextId, new StickerItem(bitmap, this.getWidth(), this.getHeight()));
        this.invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final StickerItem item : this.bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }
}
