package com.renbenix.camerahd.fiction.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One sticker on the preview: its bitmap, the matrix that draws it in view pixels and the view
 * rectangle it covers.
 */
public class StickerItem {

    // A new sticker is as wide as this share of the view
    private static final float WIDTH_SHARE = 1.0f / 3.0f;

    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    public final RectF dstRect = new RectF();

    /**
     * Places the bitmap in the middle of a view of the given size, scaled to a third of its
     * width (unscaled while the view has no width yet).
     */
    public StickerItem(final Bitmap bitmap, final int viewWidth, final int viewHeight) {
        this.bitmap = bitmap;
        final float scale = viewWidth > 0 ? viewWidth * WIDTH_SHARE / bitmap.getWidth() : 1.0f;
        final float width = bitmap.getWidth() * scale;
        final float height = bitmap.getHeight() * scale;
        final float left = (viewWidth - width) / 2.0f;
        final float top = (viewHeight - height) / 2.0f;
        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(left, top);
        this.dstRect.set(left, top, left + width, top + height);
    }
}
