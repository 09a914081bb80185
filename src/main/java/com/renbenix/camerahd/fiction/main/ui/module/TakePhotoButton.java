/*
 * Turns each touch gesture into calls on four listeners, any of which may be unset, through one
 * state machine in onTouchEvent. DOWN resets the gesture flags and schedules the longPress
 * runnable, MOVE may cancel it and report zoom, and UP or CANCEL closes whatever the gesture
 * started. The flags are shared by the runnable and the touch events, which both run on the UI
 * thread. Only performClick reaches the shutter listener.
 */
package com.renbenix.camerahd.fiction.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The round shutter. A tap takes a photo, holding past the long-press timeout records until
 * release, and dragging upward zooms (the drag over three button heights is the full range).
 */
public class TakePhotoButton extends View {

    public interface RecordListener {
        void onRecordStart();

        void onRecordEnd();
    }

    public interface ShutterListener {
        void onShutter();
    }

    public interface ButtonStateListener {
        void onButtonPressed();

        void onButtonReleased();
    }

    public interface ZoomListener {
        void onZoomChanged(float ratio);

        void onZoomReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private RecordListener recordListener;
    private ShutterListener shutterListener;
    private ButtonStateListener buttonStateListener;
    private ZoomListener zoomListener;

    private float downX, downY;
    /** Moved beyond touch slop: no tap any more. */
    private boolean dragged;
    private boolean zooming;
    private boolean recording;

    /**
     * Runs only if no move past slop, UP or CANCEL removed it before the timeout. It sets
     * recording, so the later UP ends the recording instead of taking a photo.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            recording = true;
            if (recordListener != null) {
                recordListener.onRecordStart();
            }
        }
    };

    public TakePhotoButton(Context context) {
        this(context, null);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public void setShutterListener(ShutterListener listener) {
        shutterListener = listener;
    }

    public void setButtonStateListener(ButtonStateListener listener) {
        buttonStateListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button returns false, so it takes no gesture and no listener is called.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                zooming = false;
                recording = false;
                setPressed(true);
                if (buttonStateListener != null) {
                    buttonStateListener.onButtonPressed();
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float up = downY - event.getY();
                // Zoom starts only when the finger is more than touch slop above the down point
                // and has moved more up than sideways. For example, with a slop of 24, moving 30
                // px up and 10 px right starts it. Once set, it stays on for the rest of the
                // gesture.
                if (!zooming && up > touchSlop && up > Math.abs(event.getX() - downX)) {
                    zooming = true;
                }
                // A move past slop in any direction cancels the pending long press, but a
                // recording that has already started keeps going.
                if (zooming || Math.hypot(event.getX() - downX, up) > touchSlop) {
                    dragged = true;
                    removeCallbacks(longPress);
                }
                if (zooming && zoomListener != null) {
                    // For example, with a height of 200 px, a 300 px upward drag gives 0.5 and a
                    // 700 px drag is clamped to 1. A downward drag gives 0, and a zero height also
                    // gives 0 so nothing is divided by zero.
                    float ratio = getHeight() > 0 ? up / (3f * getHeight()) : 0f;
                    zoomListener.onZoomChanged(Math.max(0f, Math.min(1f, ratio)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the runnable first keeps a late long press from starting a recording
                // after the finger has lifted.
                removeCallbacks(longPress);
                setPressed(false);
                if (buttonStateListener != null) {
                    buttonStateListener.onButtonReleased();
                }
                if (recording && recordListener != null) {
                    recordListener.onRecordEnd();
                }
                if (zooming && zoomListener != null) {
                    zoomListener.onZoomReleased();
                }
                // Only a real UP with no drag and no recording counts as a tap, so CANCEL never
                // fires the shutter.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragged && !recording) {
                    performClick();
                }
                recording = false;
                zooming = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * A click (a tap, or one sent by code or accessibility) fires the shutter.
     */
    @Override
    public boolean performClick() {
        // The superclass call also runs any OnClickListener set on the view. This method returns
        // true whether or not a shutter listener is set.
        super.performClick();
        if (shutterListener != null) {
            shutterListener.onShutter();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
