/*
 * Drives the compare button from raw touch events: ACTION_DOWN starts the activity's compare mode
 * and sets the pressed icon, and ACTION_UP or ACTION_CANCEL ends it and restores the normal icon.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camerahd.R;

/**
 * Hold to compare: press starts the comparison and release (or a cancelled touch) ends it.
 */
final class CompareTouchListener implements View.OnTouchListener {
        final S10CamerahdActivity activity;

        CompareTouchListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns true for every action, including ones it ignores, so the button keeps receiving
         * the rest of the gesture after ACTION_DOWN.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    S10CamerahdActivity.startCompare(activity);
                    activity.compareButton.setImageResource(R.drawable.ic_compare_pressed);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    S10CamerahdActivity.endCompare(activity);
                    activity.compareButton.setImageResource(R.drawable.ic_compare);
                    return true;
                default:
                    return true;
            }
        }
    }
