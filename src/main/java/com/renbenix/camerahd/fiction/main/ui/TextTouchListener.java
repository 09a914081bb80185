/*
 * Gives a label a pressed look during a touch and restores the normal look when the touch ends.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camerahd.R;

final class TextTouchListener implements View.OnTouchListener {
        final S10CamerahdActivity activity;
        final TextView label;

        TextTouchListener(S10CamerahdActivity activity, TextView label) {
            this.activity = activity;
            this.label = label;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN and ACTION_MOVE set the pressed text color and background, and ACTION_UP
            // restores the normal ones. Other actions, ACTION_CANCEL among them, change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    this.label.setTextColor(-1);
                    this.label.setBackgroundResource(R.drawable.permission_btn_pressed_bg);
                    break;
                case MotionEvent.ACTION_UP:
                    this.label.setTextColor(-4374626);
                    this.label.setBackgroundResource(R.drawable.permission_btn_normal_bg);
                    break;
            }
            // Returning false lets the view's own touch handling, such as click detection, still
            // run.
            return false;
        }
    }
