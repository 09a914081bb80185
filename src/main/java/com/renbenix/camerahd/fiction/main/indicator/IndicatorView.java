/*
 * Draws a horizontal strip of mode labels loaded from a string array and keeps the chosen one at
 * the view's centre. The constructor lays the labels out once in strip coordinates, and scrollX
 * names the strip point shown at the view's centre, so drawing and tap hit-testing convert between
 * view and strip coordinates with the same offset. Every selection goes through select(), which
 * writes the shared mode index first and then scrolls, and cancelPending() lets a newer selection
 * supersede an older one.
 */
package com.renbenix.camerahd.fiction.main.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renbenix.camerahd.R;

/**
 * The mode strip: the six mode names in a row, the current one centred and highlighted. A
 * selection writes ModeChecker's index, calls onIndexRequested, then onIndexSelected once the
 * strip has scrolled (or, without animation, on the next message).
 */
public class IndicatorView extends View {

    public interface IndexChangeListener {
        void onIndexRequested(int index);

        void onIndexSelected(int index);
    }

    private static final long SCROLL_MS = 200L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private final String[] names;
    /**
     * Label centres in strip coordinates; each label's left edge is the previous right edge plus
     * gap, so widths 40 and 60 with a gap of 24 give centres 20 and 94.
     */
    private final float[] centers;
    private final float[] widths;
    private final int touchSlop;

    private IndexChangeListener listener;
    private float scrollX;
    private ValueAnimator scroller;
    private Runnable pendingSelect;
    private float downX, downY;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        names = getResources().getStringArray(R.array.mode_names);
        centers = new float[names.length];
        widths = new float[names.length];
        float x = 0;
        for (int i = 0; i < names.length; i++) {
            widths[i] = paint.measureText(names[i]);
            centers[i] = x + widths[i] / 2;
            x += widths[i] + gap;
        }
        // The shared index may lie outside the label range, so it is clamped before indexing
        // centers.
        scrollX = centers[clamp(ModeChecker.getCurrentIndex())];
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(names.length - 1, index));
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows index as the current mode without calling the listener.
     */
    public void setCurrentIndex(int index) {
        int i = clamp(index);
        // Cancelling first stops a running scroll from overwriting scrollX and drops a pending
        // onIndexSelected for the earlier selection.
        cancelPending();
        ModeChecker.setCurrentIndex(i);
        scrollX = centers[i];
        invalidate();
    }

    public void selectNext(boolean animate) {
        select(ModeChecker.getCurrentIndex() + 1, animate);
    }

    public void selectPrevious(boolean animate) {
        select(ModeChecker.getCurrentIndex() - 1, animate);
    }

    /**
     * Indexes outside 0..5 and the current index are ignored. A newer selection drops the
     * onIndexSelected of one still pending.
     */
    private void select(final int index, boolean animate) {
        if (index < 0 || index >= names.length || index == ModeChecker.getCurrentIndex()) {
            return;
        }
        // cancelPending clears pendingSelect before cancelling the animator; cancel() also fires
        // onAnimationEnd, whose run() then sees a different pendingSelect and does not report the
        // superseded index.
        cancelPending();
        ModeChecker.setCurrentIndex(index);
        if (listener != null) {
            listener.onIndexRequested(index);
        }
        final Runnable selected = new Runnable() {
            @Override
            public void run() {
                // Only the latest selection's runnable may fire, whether it arrives through post()
                // or through the animator's end.
                if (pendingSelect == this) {
                    pendingSelect = null;
                    if (listener != null) {
                        listener.onIndexSelected(index);
                    }
                }
            }
        };
        pendingSelect = selected;
        if (!animate) {
            scrollX = centers[index];
            invalidate();
            post(selected);
            return;
        }
        // Starting from the current scrollX lets a selection made mid-scroll continue from where
        // the strip is, with no jump.
        scroller = ValueAnimator.ofFloat(scrollX, centers[index]);
        scroller.setDuration(SCROLL_MS);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selected.run();
            }
        });
        scroller.start();
    }

    private void cancelPending() {
        if (pendingSelect != null) {
            removeCallbacks(pendingSelect);
            pendingSelect = null;
        }
        if (scroller != null) {
            scroller.cancel();
            scroller = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            // A tap selects the label under it, measured in strip coordinates.
            performClick();
            // Inverse of onDraw's offset: with a width of 400, scrollX 94 and a tap at x 180,
            // stripX is 74.
            float stripX = event.getX() - getWidth() / 2f + scrollX;
            for (int i = 0; i < names.length; i++) {
                // Each label claims half of its width plus the gap on each side of its centre, so
                // neighbouring areas meet mid-gap; stripX 74 is 20 from centre 94, within (60 +
                // 24) / 2 = 42, so label 1 is chosen.
                if (Math.abs(stripX - centers[i]) <= (widths[i] + gap) / 2) {
                    select(i, true);
                    break;
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to this
        // view.
        return true;
    }

    /**
     * wrap_content height is two and a half text lines.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (paint.getFontSpacing() * 2.5f) + getPaddingTop() + getPaddingBottom();
        // Width falls back to the suggested minimum unless the parent's spec gives a size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dx = getWidth() / 2f - scrollX;
        // Baseline that centres the text vertically, since ascent is negative and descent
        // positive.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        int current = ModeChecker.getCurrentIndex();
        for (int i = 0; i < names.length; i++) {
            paint.setColor(i == current ? Color.rgb(255, 204, 0) : Color.WHITE);
            canvas.drawText(names[i], centers[i] + dx, y, paint);
        }
    }
}
