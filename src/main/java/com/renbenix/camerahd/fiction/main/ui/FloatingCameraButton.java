/*
 * Lets the user reposition a drawn white circle by dragging it and fires a ClickListener on taps.
 * A gesture begins at ACTION_DOWN, which records the finger's screen position and the view's
 * position; each move offsets the view from that start, and ACTION_UP clicks only if the drag
 * threshold was never passed.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A round shutter the user can drag anywhere inside its parent; a tap without a drag clicks it.
 */
public class FloatingCameraButton extends View {

    public interface ClickListener {
        void onClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private ClickListener clickListener;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public FloatingCameraButton(Context context) {
        this(context, null);
    }

    public FloatingCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger;
                // view-local coordinates would shift with each setX and setY.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the finger travels beyond the touch slop, dragging stays on until the next
                // ACTION_DOWN, so returning near the start still counts as a drag and no click
                // fires.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Kept inside the parent's bounds.
                    View parent = (View) getParent();
                    // When the parent is smaller than the button, the maximum is negative and the
                    // outer max pins the view at 0.
                    float maxX = parent == null ? Float.MAX_VALUE : parent.getWidth() - getWidth();
                    float maxY = parent == null ? Float.MAX_VALUE : parent.getHeight() - getHeight();
                    // Example: startX 100, dx 50, a parent 300 wide and a button 80 wide give maxX
                    // 220 and x 150.
                    setX(Math.max(0f, Math.min(maxX, startX + dx)));
                    setY(Math.max(0f, Math.min(maxY, startY + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (clickListener != null) {
            clickListener.onClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
