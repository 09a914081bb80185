/*
 * Runs the deferred end of a recording for TakePhotoRecordListener. It plays feedback, cancels
 * timers, resets the record UI, and then finishes recording and restores the preview when a camera
 * state exists. These steps match onRecordEnd's immediate path.
 */
package com.renbenix.camerahd.fiction.main.ui;

final class RecordEndRunnable implements Runnable {
        final TakePhotoRecordListener recordListener;

        RecordEndRunnable(TakePhotoRecordListener listener) {
            this.recordListener = listener;
        }

        @Override
        public final void run() {
            S10CamerahdActivity.playFeedback();
            recordListener.activity.cancelTimers();
            recordListener.activity.resetRecordUi();
            if (recordListener.activity.cameraState != null) {
                recordListener.activity.cameraState.finishRecording();
                recordListener.activity.restorePreview();
            }
        }
    }
