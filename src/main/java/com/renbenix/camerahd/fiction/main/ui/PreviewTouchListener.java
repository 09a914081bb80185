/*
 * Handles touches on the camera preview. The start of a touch only collapses an expanded filter
 * list. A single tap works through a chain of cases, each of which ends the tap: hide a visible
 * popup, hide the panel, hide the effect panel, capture when touch capture is on, or fire the
 * shutter when the tap lands in the focus-shot rectangle. Otherwise, while the preview runs, it
 * sets a focus area at the tap point and may show the focus frame. It then collapses an expanded
 * filter list.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camerahd.fiction.main.camera.CameraDevice;
import com.renbenix.camerahd.fiction.main.glessential.CameraState;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

final class PreviewTouchListener
        implements CameraState.TouchListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onTouchBegin() {
        // Collapsing needs all three views and an expanded list. The list slides down by its own
        // height over 300 ms, while the bar moves down by the same height and animates to full
        // opacity in 100 ms. The seek bars, title and close view are hidden. isFilterListCollapsed
        // is set so a later touch does nothing.
        if ((activity.filterListLayout != null) && (activity.filterBarLayout != null) && (activity.filterEntryView != null) && (!activity.isFilterListCollapsed)) {
            float f = activity.filterListLayout.getHeight();
            ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(activity.filterListLayout, "translationY", new float[]{0.0F, f});
            localObjectAnimator.setDuration(300L);
            localObjectAnimator.start();
            localObjectAnimator.addListener(new FilterListTouchCollapseListener(this));
            activity.hideFilterSeekBar();
            activity.hideBeautySeekBar();
            activity.hideMakeupSeekBar();
            activity.hideSlimSeekBar();
            activity.hideWhitenSeekBar();
            activity.hideSmoothSeekBar();
            activity.filterTitleView.setVisibility(View.INVISIBLE);
            activity.filterCloseView.setVisibility(View.INVISIBLE);
            activity.isFilterListCollapsed = true;
            activity.filterBarLayout.animate().translationYBy(f).alpha(1.0F).setDuration(100L).start();
        }
    }

    @Override
    public final void onSingleTap(MotionEvent event) {
        // The click lock is checked before tips are dismissed, so a locked tap leaves tips and the
        // guide on screen.
        if (DoubleClickGuard.isClickLocked(activity.context)) {
            return;
        }
        activity.dismissTips();
        activity.dismissGuide();
        if ((activity.popupView != null) && (activity.popupView.getVisibility() == View.VISIBLE)) {
            activity.popupView.setVisibility(View.GONE);
            return;
        }
        if (activity.panelButton.isSelected()) {
            activity.hidePanel();
            return;
        }
        if (activity.isEffectPanelShowing) {
            activity.hideEffectPanel();
            return;
        }
        // When the fourth setting value is touch_on, the tap captures a picture instead of
        // focusing.
        if (activity.settingValues.get(3).equals("touch_on")) {
            activity.captureByTouch();
            return;
        }
        float x = event.getX();
        float y = event.getY();
        // The focus-shot bounds are static, so the rectangle is rebuilt from them on each tap.
        // After a photo shot they are zeroed, which leaves an empty rectangle that contains no
        // point, so the shortcut stays off until they are set again. In video mode a tap inside
        // the rectangle does nothing.
        activity.focusShotRect.set(S10CamerahdActivity.focusShotLeft, S10CamerahdActivity.focusShotTop, S10CamerahdActivity.focusShotRight, S10CamerahdActivity.focusShotBottom);
        if (activity.focusShotRect.contains(x, y)) {
            if (!activity.videoMode) {
                activity.onShutterClick();
                S10CamerahdActivity.focusShotLeft = 0.0F;
                S10CamerahdActivity.focusShotTop = 0.0F;
                S10CamerahdActivity.focusShotRight = 0.0F;
                S10CamerahdActivity.focusShotBottom = 0.0F;
                MobclickAgent.onEvent(activity, "focus_click_photo");
            }
            return;
        }
        CameraDevice cameraDevice = activity.cameraState.cameraDevice;
        if (cameraDevice != null) {
            // Focusing happens only while holding the device's monitor and only once its preview
            // has started. Taps on a stopped preview go straight to the filter-list collapse.
            synchronized (cameraDevice) {
                if (cameraDevice.previewStarted) {
                    MobclickAgent.onEvent(activity, "main_click_screen");
                    try {
                        // Any running focus is cancelled and hasFocusArea is cleared before the
                        // new area is tried, so a failed setFocusAreas leaves no area marked.
                        activity.cameraState.cancelFocus();
                        CameraState state = activity.cameraState;
                        if (state.cameraDevice != null) {
                            state.hasFocusArea = false;
                            float[] point = new float[2];
                            point[0] = event.getX();
                            point[1] = event.getY();
                            // Map the touch point into camera coordinates (-1000..1000) for a 100x100 focus area
                            state.updateCameraToPreviewMatrix();
                            state.cameraToPreviewMatrix.invert(state.previewToCameraMatrix);
                            state.previewToCameraMatrix.mapPoints(point);
                            x = point[0];
                            y = point[1];
                            // Worked example: a tap that maps to (980, -20) first gives left 930
                            // and right 1030. Right passes 1000, so it is clamped to 1000 and left
                            // becomes 900, keeping the box 100 wide inside the camera range. Top
                            // -70 and bottom 30 stay as they are.
                            Rect localRect = new Rect();
                            int i = (int) x;
                            localRect.left = (i - 50);
                            localRect.right = (i + 50);
                            i = (int) y;
                            localRect.top = (i - 50);
                            localRect.bottom = (i + 50);
                            if (localRect.left < -1000) {
                                localRect.left = -1000;
                                localRect.right = (localRect.left + 100);
                            } else if (localRect.right > 1000) {
                                localRect.right = 1000;
                                localRect.left = (localRect.right - 100);
                            }
                            if (localRect.top < -1000) {
                                localRect.top = -1000;
                                localRect.bottom = (localRect.top + 100);
                            } else if (localRect.bottom > 1000) {
                                localRect.bottom = 1000;
                                localRect.top = (localRect.bottom - 100);
                            }
                            ArrayList<Camera.Area> localArrayList = new ArrayList<>();
                            // The single area uses weight 1000, the largest weight the camera API
                            // allows.
                            localArrayList.add(new Camera.Area(localRect, 1000));
                            // The focus point is kept in preview pixels, not camera coordinates,
                            // and only when the device accepted the area; autofocus starts either
                            // way.
                            if (state.cameraDevice.setFocusAreas(localArrayList)) {
                                state.hasFocusArea = true;
                                state.focusX = ((int) event.getX());
                                state.focusY = ((int) event.getY());
                            }
                            state.startAutoFocus();
                        }
                    } catch (RuntimeException localRuntimeException) {
                        // A RuntimeException during focusing is reported to analytics, and the tap
                        // still goes on to the focus-frame and filter-list checks.
                        MobclickAgent.onEvent(activity, "camera_release_focus", localRuntimeException.getMessage());
                    }
                    // The focus frame is not drawn while the exposure button is selected.
                    if (!activity.exposureButton.isSelected()) {
                        try {
                            // showFocusFrame runs only when no effect panel, capture, picture or
                            // self-timer is in progress.
                            if ((!activity.isEffectPanelShowing) && (!activity.isCapturing()) && (!activity.cameraState.pictureInProgress) && (!S10CamerahdActivity.isSelfTimerActive())) {
                                S10CamerahdActivity.showFocusFrame(activity);
                            }
                        } catch (RuntimeException localRuntimeException) {
                        }
                    }
                }
            }
        }
        // Every tap not consumed by the earlier cases reaches this collapse, whether or not
        // focusing ran.
        if ((activity.filterListLayout != null) && (activity.filterBarLayout != null) && (activity.filterEntryView != null) && (!activity.isFilterListCollapsed)) {
            float f = activity.filterListLayout.getHeight();
            ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(activity.filterListLayout, "translationY", new float[]{0.0F, f});
            localObjectAnimator.setDuration(300L);
            localObjectAnimator.start();
            localObjectAnimator.addListener(new FilterListTapCollapseListener(this));
            activity.hideFilterSeekBar();
            activity.hideBeautySeekBar();
            activity.hideMakeupSeekBar();
            activity.hideSlimSeekBar();
            activity.hideWhitenSeekBar();
            activity.hideSmoothSeekBar();
            activity.filterTitleView.setVisibility(View.INVISIBLE);
            activity.filterCloseView.setVisibility(View.INVISIBLE);
            activity.isFilterListCollapsed = true;
            activity.filterBarLayout.animate().translationYBy(f).alpha(1.0F).setDuration(100L).start();
        }
    }

    PreviewTouchListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
