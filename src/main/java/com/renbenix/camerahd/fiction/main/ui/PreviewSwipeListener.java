/*
 * Turns preview gestures into actions on the activity: vertical swipes switch the camera, and
 * horizontal gestures start a mode switch and move the mode indicator one step. Vertical swipes
 * first dismiss tips and the guide, and are ignored while pinch scaling or video recording is
 * active. Horizontal gestures are ignored while the effect panel shows or when the mode index is
 * at its end in that direction.
 */
package com.renbenix.camerahd.fiction.main.ui;

import com.renbenix.camerahd.fiction.main.glessential.CameraState;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.umeng.analytics.MobclickAgent;

/**
 * Preview gesture handler. Vertical swipes pass 1 (up) or 2 (down) to switchCamera, the same call
 * the switch-camera button makes with 0. Horizontal swipes and flings step the mode index.
 */
final class PreviewSwipeListener
        implements CameraState.SwipeListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onSwipeUp() {
        activity.dismissTips();
        activity.dismissGuide();
        // A camera switch also needs isCameraReady, and any exception thrown by switchCamera is
        // caught, so the gesture then has no further effect.
        if ((!CameraState.isScaling) && (!activity.isVideoRecording)) {
            try {
                if (S10CamerahdActivity.isCameraReady) {
                    S10CamerahdActivity.switchCamera(activity, 1);
                }
            } catch (Exception localException) {
            }
        }
    }

    @Override
    public final void onSwipeDown() {
        activity.dismissTips();
        activity.dismissGuide();
        if ((!CameraState.isScaling) && (!activity.isVideoRecording)) {
            try {
                if (S10CamerahdActivity.isCameraReady) {
                    S10CamerahdActivity.switchCamera(activity, 2);
                }
            } catch (Exception localException) {
            }
        }
    }

    @Override
    public final void onSwipeLeft() {
        // A left gesture is ignored once ModeChecker reports index 5 or more, and a right gesture
        // is ignored at index 0 or less.
        if ((ModeChecker.getCurrentIndex() < 5) && (!activity.isEffectPanelShowing)) {
            // isFastSwitch is false for a swipe and true for a fling. It is always set before
            // startModeSwitch runs.
            activity.isFastSwitch = false;
            S10CamerahdActivity.startModeSwitch(activity);
            activity.modeIndicator.selectNext(true);
        }
    }

    @Override
    public final void onSwipeRight() {
        if ((ModeChecker.getCurrentIndex() > 0) && (!activity.isEffectPanelShowing)) {
            activity.isFastSwitch = false;
            S10CamerahdActivity.startModeSwitch(activity);
            activity.modeIndicator.selectPrevious(true);
        }
    }

    @Override
    public final void onFlingLeft() {
        if ((ModeChecker.getCurrentIndex() < 5) && (!activity.isEffectPanelShowing)) {
            activity.isFastSwitch = true;
            S10CamerahdActivity.startModeSwitch(activity);
            // Flings pass false to the indicator where swipes pass true, and only flings report an
            // analytics event.
            activity.modeIndicator.selectNext(false);
            MobclickAgent.onEvent(activity, "page_fast_switch ");
        }
    }

    @Override
    public final void onFlingRight() {
        if ((ModeChecker.getCurrentIndex() > 0) && (!activity.isEffectPanelShowing)) {
            activity.isFastSwitch = true;
            S10CamerahdActivity.startModeSwitch(activity);
            activity.modeIndicator.selectPrevious(false);
            MobclickAgent.onEvent(activity, "page_fast_switch ");
        }
    }

    PreviewSwipeListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
