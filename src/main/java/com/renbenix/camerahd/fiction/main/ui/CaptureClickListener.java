/*
 * Handles taps on the capture control, and what a tap does depends on state. While the video timer
 * runs, a tap toggles pause and resume on both recorders, adds up the paused time in the shared
 * CameraState and swaps the icon and the timer blink. When a generated result is ready, a tap
 * saves it. Otherwise it only shows a short "generating" toast.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.CommonToast;
import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.glessential.CameraState;
import com.renbenix.camerahd.fiction.main.glessential.GLRender;
import com.renbenix.camerahd.fiction.main.recorder.RecorderPair;
import com.renbenix.camerahd.fiction.main.util.ScreenHelper;

final class CaptureClickListener implements View.OnClickListener {
        final S10CamerahdActivity activity;

        CaptureClickListener(S10CamerahdActivity activity) {
            this.activity = activity;
        }

        /**
         * Three branches are tried in order: the video-timer toggle, then saving a ready result,
         * then the toast. Each of the first two returns early, so a single tap never does more
         * than one of them.
         */
        @Override
        public final void onClick(View view) {
            // The static videoPaused flag is the single toggle. A false value means this tap
            // pauses, and a true value means it resumes.
            if (S10CamerahdActivity.videoTimerEnabled) {
                if (!S10CamerahdActivity.videoPaused) {
                    S10CamerahdActivity.videoPaused = true;
                    // Every link from cameraState to each recorder is null-checked on its own, so
                    // the flag, icon and blink still change when no recorder exists yet.
                    if (activity.cameraState != null) {
                        CameraState state = activity.cameraState;
                        // At this point pauseTime holds the wall-clock time the pause began, not a
                        // length.
                        state.pauseTime = System.currentTimeMillis();
                        if (state.renderer != null) {
                            GLRender renderer = state.renderer;
                            if (renderer.recorderPair != null) {
                                RecorderPair recorders = renderer.recorderPair;
                                if (recorders.primaryRecorder != null) {
                                    recorders.primaryRecorder.pause();
                                }
                                if (recorders.secondaryRecorder != null) {
                                    recorders.secondaryRecorder.pause();
                                }
                            }
                        }
                    }
                    activity.shutterView.setImageResource(R.drawable.ic_video_pause);
                    View timerBox = activity.findViewById(R.id.ll_video_time);
                    // The blink animator is built on the first pause only and kept on the
                    // activity, so later pauses restart the same instance.
                    if (activity.blinkAnimator == null) {
                        activity.blinkAnimator = ObjectAnimator.ofFloat(timerBox, "alpha", new float[]{0.0f, 1.0f, 0.0f});
                        activity.blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                        // A repeat count of -1 equals ValueAnimator.INFINITE, so the 0→1→0 alpha
                        // cycle of 1000 ms repeats until the resume path cancels it.
                        activity.blinkAnimator.setRepeatCount(-1);
                        activity.blinkAnimator.setDuration(1000);
                    }
                    activity.blinkAnimator.start();
                    return;
                }
                S10CamerahdActivity.videoPaused = false;
                if (activity.cameraState != null) {
                    CameraState state = activity.cameraState;
                    // pauseTime turns from the pause start into the pause length here
                    state.pauseTime = System.currentTimeMillis() - state.pauseTime;
                    // Example: paused at 10000 ms and resumed at 13500 ms gives a pauseTime of
                    // 3500, which is added to totalPausedTime.
                    state.totalPausedTime += state.pauseTime;
                    if (state.renderer != null) {
                        GLRender renderer = state.renderer;
                        if (renderer.recorderPair != null) {
                            RecorderPair recorders = renderer.recorderPair;
                            if (recorders.primaryRecorder != null) {
                                recorders.primaryRecorder.resume();
                            }
                            if (recorders.secondaryRecorder != null) {
                                recorders.secondaryRecorder.resume();
                            }
                        }
                    }
                }
                activity.shutterView.setImageResource(R.drawable.ic_video_play);
                View timerBox = activity.findViewById(R.id.ll_video_time);
                // Alpha is set back to 1 so the timer box ends fully visible rather than at
                // whatever alpha the blink had reached.
                timerBox.setAlpha(1.0f);
                if (activity.blinkAnimator != null) {
                    activity.blinkAnimator.cancel();
                }
                return;
            }
            if (activity.generatedReady) {
                // When canSave is false the tap does nothing, even though a result is ready.
                if (!S10CamerahdActivity.canSave) {
                    return;
                }
                activity.hideMenus();
                activity.restorePreview();
                S10CamerahdActivity.saveResult(activity);
                return;
            }
            // Any exception while building or showing the toast is caught and dropped, so the tap
            // then has no visible effect.
            try {
                int screenHeight = ScreenHelper.getHeight();
                CommonToast toast = CommonToast.makeText(activity, "");
                View toastView = View.inflate(activity, R.layout.toast_generating_view, null);
                TextView toastText = (TextView) toastView.findViewById(R.id.text);
                if (activity.videoMode) {
                    toastText.setText("Generating video");
                } else {
                    toastText.setText(activity.getResources().getString(R.string.generating_image));
                }
                toast.setView(toastView);
                toast.setDuration(Toast.LENGTH_SHORT);
                // The toast sits above the bottom edge by a third of the screen height, for
                // example 640 px on a 1920 px tall screen.
                toast.setGravity(Gravity.BOTTOM, 0, screenHeight / 3);
                toast.show();
            } catch (Exception e) {
            }
        }
    }
