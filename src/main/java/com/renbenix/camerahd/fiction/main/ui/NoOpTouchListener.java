/*
 * Consumes every touch on the view it is attached to and does nothing with it.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
        final S10CamerahdActivity activity;

        NoOpTouchListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        /**
         * Returning true means the view's own onTouchEvent never runs, so clicks and other default
         * touch handling on that view are blocked.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }
