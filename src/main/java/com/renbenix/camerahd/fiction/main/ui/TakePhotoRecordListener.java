/*
 * Reacts to the start and end of a hold on the take-photo button. When recording is enabled and
 * the activity is not locked, a hold records: it checks the audio permission, animates the
 * indicator and enforces a minimum length on release. Otherwise, in photo mode without hdr_on, a
 * hold marks a manual recording and signals shotHandler. The two paths share recordPending,
 * recordingFlag and the uiHandler message 275.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.base.common.toast.CommonToast;
import com.blankj.utilcode.util.PermissionUtils;
import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.ui.module.TakePhotoButton;

final class TakePhotoRecordListener implements TakePhotoButton.RecordListener {
        final S10CamerahdActivity activity;

        TakePhotoRecordListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onRecordStart() {
            if (S10CamerahdApplication.recordEnabled && !activity.locked) {
                try {
                    // Without RECORD_AUDIO the activity shows its permission hint and recording
                    // does not start. If the check itself throws, a denied-forever toast is shown
                    // instead.
                    if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                        activity.showPermissionHint();
                        return;
                    }
                } catch (Exception e) {
                    try {
                        CommonToast.makeText(activity, R.string.microphone_permission_denied_forever_message).show();
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                try {
                    if (activity.hasFlash()) {
                        activity.flashHelper.dismiss();
                    }
                    if (activity.isVideoMode()) {
                        activity.startVideoRecording();
                    }
                    activity.resetFocus();
                    activity.clearFocus();
                    S10CamerahdActivity.playFeedback();
                    activity.recordIndicator.setVisibility(View.VISIBLE);
                    // A screen ratio strictly between 1.8 and 1.9 uses a 1.3 scale. Any other
                    // ratio uses 1.2, for example 1.85 scales to 1.3 and 2.0 scales to 1.2.
                    if (S10CamerahdActivity.screenRatio > 1.8d && S10CamerahdActivity.screenRatio < 1.9d) {
                        activity.recordIndicator.animate().scaleX(1.3f).scaleY(1.3f).setDuration(350).start();
                    } else {
                        activity.recordIndicator.animate().scaleX(1.2f).scaleY(1.2f).setDuration(350).start();
                    }
                    // Message 275 is delayed by the same 350 ms as the scale animation.
                    // onRecordEnd removes it when the hold ends before recording began.
                    activity.uiHandler.sendEmptyMessageDelayed(275, 350);
                } catch (Exception e3) {
                }
            } else if (!activity.videoMode && !activity.settingValues.get(1).equals("hdr_on") && !activity.locked) {
                activity.recordPending = true;
                activity.resetFocus();
                S10CamerahdApplication.manualRecording = true;
                activity.shotHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public final void onRecordEnd() {
            // recordingFlag decides the outcome. When it is false, recording never started, so the
            // pending start message is dropped and the UI is reset.
            if (S10CamerahdApplication.recordEnabled && !activity.locked) {
                if (!S10CamerahdApplication.recordingFlag) {
                    activity.uiHandler.removeMessages(275);
                    activity.cancelTimers();
                    activity.resetRecordUi();
                    S10CamerahdActivity.playFeedback();
                    return;
                }
                S10CamerahdApplication.recordingFlag = false;
                if (activity.shutterImage != null) {
                    if (S10CamerahdActivity.screenRatio > 1.8d) {
                        activity.shutterImage.setImageResource(R.drawable.ic_record_s8);
                    } else {
                        activity.shutterImage.setImageResource(R.drawable.ic_record);
                    }
                }
                // Recordings shorter than 1200 ms, or longer than 10000 ms, finish 1900 ms after
                // the start. For example, 700 ms elapsed gives a 1200 ms delay.
                if (System.currentTimeMillis() - activity.recordStartTime < 1200 || System.currentTimeMillis() - activity.recordStartTime > 10000) {
                    // When more than 1900 ms have passed, the delay is negative, and the runnable
                    // is queued without waiting.
                    activity.getWindow().getDecorView().postDelayed(new RecordEndRunnable(this), 1900 - (System.currentTimeMillis() - activity.recordStartTime));
                    return;
                }
                S10CamerahdActivity.playFeedback();
                activity.cancelTimers();
                activity.resetRecordUi();
                if (activity.cameraState != null) {
                    activity.cameraState.finishRecording();
                    activity.restorePreview();
                }
            } else if (!activity.videoMode && !activity.settingValues.get(1).equals("hdr_on") && !activity.locked) {
                activity.recordPending = false;
                S10CamerahdActivity.hideRecordTimer(activity);
                S10CamerahdApplication.manualRecording = false;
                activity.timerText.setText("");
                activity.timerText.setVisibility(View.GONE);
            }
        }
    }
