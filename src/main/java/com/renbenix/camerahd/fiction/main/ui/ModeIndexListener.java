package com.renbenix.camerahd.fiction.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.IndicatorView;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

/**
 * Listens to the mode indicator. Both callbacks do work only when ModeChecker.autoScrollEnabled is
 * true. With it off, the layout is done in ShowMaskRunnable after the blurred mask is
 * shown.
 */
final class ModeIndexListener implements IndicatorView.IndexChangeListener{
    ModeIndexListener(S10CamerahdActivity s10CamerahdActivity){
        this.activity = s10CamerahdActivity;
    }
    final S10CamerahdActivity activity;

    /**
     * Runs when an index is requested. It hides or shows the video controls, passes a ratio string
     * to applyRatio, sets the mode flags, and enters the mode of the index. Indexes outside
     * 0 to 5 do nothing.
     */
    public final void onIndexRequested(int pos) {
        if(ModeChecker.autoScrollEnabled){
            switch (pos) {
                case 0:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    // For modes 0 to 3, toggleVideoLayout is called only when videoLayoutApplied is
                    // true. For modes 4 and 5 (below), it is called only when the flag is false.
                    if(this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    this.activity.applyRatio("4x3");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.activity.enterMode(0);
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if(this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    this.activity.applyRatio("4x3");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.activity.enterMode(1);
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if(this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    // The result of setAspectRatio is ignored here. SelectModeRunnable
                    // records it in squareRatioSupported after selection.
                    this.activity.cameraState.setAspectRatio("1x1");
                    this.activity.applyRatio("1x1");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.activity.enterMode(2);
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.VISIBLE); }
                    if(this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    // Same choice as SelectModeRunnable: "fs" when isFullScreenRatio is set,
                    // otherwise "4x3".
                    if(S10CamerahdActivity.isFullScreenRatio) {
                        this.activity.applyRatio("fs");
                    } else {
                        this.activity.applyRatio("4x3");
                    }
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.activity.enterMode(3);
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if(!this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    // The video modes take their ratio string from videoRatio instead of a fixed
                    // value.
                    this.activity.applyRatio(S10CamerahdActivity.videoRatio(this.activity));
                    // The two flags are always set as a pair so that at most one is true.
                    // SelectModeRunnable sets them again after selection.
                    S10CamerahdApplication.videoProMode = true;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.activity.enterMode(4);
                    break;
                case 5:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if(!this.activity.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    this.activity.applyRatio(S10CamerahdActivity.videoRatio(this.activity));
                    S10CamerahdApplication.slowMotionMode = true;
                    S10CamerahdApplication.videoProMode = false;
                    this.activity.enterMode(5);
                    break;
                default:
                    break;
            }
        }
    }

    // Applies the layout for the selected mode, then finishes the switch on the delay handler
    public final void onIndexSelected(int pos) {
        // Each case mirrors ShowMaskRunnable.run, which does the same layout when auto
        // scroll is off, so edits must be kept in step with it.
        if(ModeChecker.autoScrollEnabled){
            switch(pos){
                case 0:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.activity.zoomLensLayout != null) { this.activity.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    this.activity.resetCaptureControls();
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.activity.zoomLensLayout != null) { this.activity.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.isPanelShowing()) {this.activity.hidePanel();}
                    this.activity.resetCaptureControls();
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.activity.zoomLensLayout != null) {
                        // zoomToggleButton is used without a null check, so it must exist whenever
                        // zoomLensLayout does.
                        if(!this.activity.zoomLensHidden && !this.activity.zoomToggleButton.isSelected()){
                            this.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if(this.activity.firstZoomLensView != null) {
                        this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if(this.activity.secondZoomLensView != null) {
                        this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.isPanelShowing()) {this.activity.hidePanel();}
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.VISIBLE); }
                    if (this.activity.zoomLensLayout != null) {
                        if(!this.activity.zoomLensHidden && !this.activity.zoomToggleButton.isSelected()){
                            this.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if(this.activity.firstZoomLensView != null) {
                        this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if(this.activity.secondZoomLensView != null) {
                        this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    // Modes 3 and 4 call turnOffPhotoFeatures when photoFeatureActive is set.
                    if (this.activity.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.activity); }
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.isPanelShowing()) {this.activity.hidePanel();}
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.activity.zoomLensLayout != null) {
                        if(!this.activity.zoomLensHidden && !this.activity.zoomToggleButton.isSelected()){
                            this.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Square lens backgrounds when either camera records 1:1 video
                    if(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.activity).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")){
                        if(this.activity.firstZoomLensView != null) {
                            this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if(this.activity.secondZoomLensView != null) {
                            this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if(this.activity.firstZoomLensView != null) {
                            this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if(this.activity.secondZoomLensView != null) {
                            this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    // Unlike modes 0 to 3, toggleVideoLayout is called only when the video layout flag
                    // is false.
                    if (!this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    // An open more-options panel is hidden, unselectMoreButton runs, and the option index
                    // is reset to 0 before this mode is used.
                    if(this.activity.moreButton.isSelected()){
                        this.activity.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.activity);
                        this.activity.cameraState.updateOption(0);
                    }
                    if (this.activity.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.activity); }
                    break;
                case 5:
                    S10CamerahdActivity.prepareModeLayout(this.activity);
                    if (this.activity.isPanelShowing()) {this.activity.hidePanel();}
                    if (this.activity.videoControlsView != null) { this.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.activity.zoomLensLayout != null) {
                        if(!this.activity.zoomLensHidden && !this.activity.zoomToggleButton.isSelected()){
                            this.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Square lens backgrounds when either camera records 1:1 video
                    if(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.activity).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")){
                        if(this.activity.firstZoomLensView != null) {
                            this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if(this.activity.secondZoomLensView != null) {
                            this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if(this.activity.firstZoomLensView != null) {
                            this.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if(this.activity.secondZoomLensView != null) {
                            this.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    if (!this.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.activity); }
                    if(this.activity.moreButton.isSelected()){
                        this.activity.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.activity);
                        this.activity.cameraState.updateOption(0);
                    }
                    // With fixed zoom on, the zoom controller is stopped and zoom reset first.
                    // toggleVideoLayout then runs regardless of videoLayoutApplied.
                    if(this.activity.fixedZoomEnabled){
                        this.activity.zoomController.stop();
                        this.activity.resetZoom();
                        S10CamerahdActivity.hideZoomLens(this.activity);
                        S10CamerahdActivity.selectFirstZoomLens(this.activity);
                        S10CamerahdActivity.toggleVideoLayout(this.activity);
                    }
                    break;
                default:
                    break;
            }
            // Posted with a 0 ms delay, so the mode setup in SelectModeRunnable runs after
            // this callback returns, not inline. An index outside 0 to 5 is still posted, and that
            // runnable ignores it.
            this.activity.delayHandler.postDelayed(new SelectModeRunnable(this, pos), 0L);
        }
    }
}
