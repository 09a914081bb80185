package com.renbenix.camerahd.fiction.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Collage progress: one small box per frame of the layout in a row, filled for the frames taken.
 */
public class CollageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameCount;
    private int index;

    public CollageIndicatorView(Context context) {
        this(context, null);
    }

    public CollageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * Layouts as in CollageBuilder: 1 and 2 take 2 frames, 3 takes 4, 4 and 5 take 3, 6 takes 9;
     * any other value shows no boxes. Nothing is taken yet afterwards.
     */
    public void setCollageFlag(int layout) {
        switch (layout) {
            case 1:
            case 2:
                frameCount = 2;
                break;
            case 3:
                frameCount = 4;
                break;
            case 4:
            case 5:
                frameCount = 3;
                break;
            case 6:
                frameCount = 9;
                break;
            default:
                frameCount = 0;
                break;
        }
        index = 0;
        invalidate();
    }

    /**
     * How many frames are taken.
     */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameCount == 0) {
            return;
        }
        // Boxes and gaps of one box's third share the width; a box is never taller than the view.
        float box = Math.min(getHeight() - paint.getStrokeWidth(), (getWidth() - paint.getStrokeWidth()) / (frameCount + (frameCount - 1) / 3f));
        float step = box * 4f / 3f;
        float left = (getWidth() - (box + step * (frameCount - 1))) / 2f;
        float top = (getHeight() - box) / 2f;
        for (int i = 0; i < frameCount; i++) {
            paint.setStyle(i < index ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            float x = left + i * step;
            canvas.drawRect(x, top, x + box, top + box, paint);
        }
    }
}
