package com.renbenix.camerahd.fiction.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.IndicatorView;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

/**
 * Listens to the mode indicator. Both callbacks do work only when ModeChecker.autoScrollEnabled is
 * true. With it off, the layout is done in S10CamerahdActivity$94$3 after the blurred mask is
 * shown.
 */
final class S10CamerahdActivity$96 implements IndicatorView.IndexChangeListener{
    S10CamerahdActivity$96(S10CamerahdActivity s10CamerahdActivity){
        this.this$0 = s10CamerahdActivity;
    }
    final S10CamerahdActivity this$0;

    /**
     * Runs when an index is requested. It hides or shows the video controls, passes a ratio string
     * to applyRatio, sets the mode flags, and enters the mode of the index. Indexes outside
     * 0 to 5 do nothing.
     */
    public final void onIndexRequested(int pos) {
        if(ModeChecker.autoScrollEnabled){
            switch (pos) {
                case 0:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    // For modes 0 to 3, toggleVideoLayout is called only when videoLayoutApplied is
                    // true. For modes 4 and 5 (below), it is called only when the flag is false.
                    if(this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    this.this$0.applyRatio("4x3");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.this$0.enterMode(0);
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if(this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    this.this$0.applyRatio("4x3");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.this$0.enterMode(1);
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if(this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    // The result of setAspectRatio is ignored here. S10CamerahdActivity$96$1
                    // records it in squareRatioSupported after selection.
                    this.this$0.cameraState.setAspectRatio("1x1");
                    this.this$0.applyRatio("1x1");
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.this$0.enterMode(2);
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.VISIBLE); }
                    if(this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    // Same choice as S10CamerahdActivity$96$1: "fs" when isFullScreenRatio is set,
                    // otherwise "4x3".
                    if(S10CamerahdActivity.isFullScreenRatio) {
                        this.this$0.applyRatio("fs");
                    } else {
                        this.this$0.applyRatio("4x3");
                    }
                    S10CamerahdApplication.videoProMode = false;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.this$0.enterMode(3);
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if(!this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    // The video modes take their ratio string from videoRatio instead of a fixed
                    // value.
                    this.this$0.applyRatio(S10CamerahdActivity.videoRatio(this.this$0));
                    // The two flags are always set as a pair so that at most one is true.
                    // S10CamerahdActivity$96$1 sets them again after selection.
                    S10CamerahdApplication.videoProMode = true;
                    S10CamerahdApplication.slowMotionMode = false;
                    this.this$0.enterMode(4);
                    break;
                case 5:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if(!this.this$0.videoLayoutApplied){ S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    this.this$0.applyRatio(S10CamerahdActivity.videoRatio(this.this$0));
                    S10CamerahdApplication.slowMotionMode = true;
                    S10CamerahdApplication.videoProMode = false;
                    this.this$0.enterMode(5);
                    break;
                default:
                    break;
            }
        }
    }

    // Applies the layout for the selected mode, then finishes the switch on the delay handler
    public final void onIndexSelected(int pos) {
        // Each case mirrors S10CamerahdActivity$94$3.run, which does the same layout when auto
        // scroll is off, so edits must be kept in step with it.
        if(ModeChecker.autoScrollEnabled){
            switch(pos){
                case 0:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.this$0.zoomLensLayout != null) { this.this$0.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    this.this$0.resetCaptureControls();
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.this$0.zoomLensLayout != null) { this.this$0.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.isPanelShowing()) {this.this$0.hidePanel();}
                    this.this$0.resetCaptureControls();
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.this$0.zoomLensLayout != null) {
                        // zoomToggleButton is used without a null check, so it must exist whenever
                        // zoomLensLayout does.
                        if(!this.this$0.zoomLensHidden && !this.this$0.zoomToggleButton.isSelected()){
                            this.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if(this.this$0.firstZoomLensView != null) {
                        this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if(this.this$0.secondZoomLensView != null) {
                        this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.isPanelShowing()) {this.this$0.hidePanel();}
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.VISIBLE); }
                    if (this.this$0.zoomLensLayout != null) {
                        if(!this.this$0.zoomLensHidden && !this.this$0.zoomToggleButton.isSelected()){
                            this.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if(this.this$0.firstZoomLensView != null) {
                        this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if(this.this$0.secondZoomLensView != null) {
                        this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    // Modes 3 and 4 call turnOffPhotoFeatures when photoFeatureActive is set.
                    if (this.this$0.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.this$0); }
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.isPanelShowing()) {this.this$0.hidePanel();}
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.this$0.zoomLensLayout != null) {
                        if(!this.this$0.zoomLensHidden && !this.this$0.zoomToggleButton.isSelected()){
                            this.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Square lens backgrounds when either camera records 1:1 video
                    if(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")){
                        if(this.this$0.firstZoomLensView != null) {
                            this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if(this.this$0.secondZoomLensView != null) {
                            this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if(this.this$0.firstZoomLensView != null) {
                            this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if(this.this$0.secondZoomLensView != null) {
                            this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    // Unlike modes 0 to 3, toggleVideoLayout is called only when the video layout flag
                    // is false.
                    if (this.this$0.videoLayoutApplied == false) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    // An open more-options panel is hidden, unselectMoreButton runs, and the option index
                    // is reset to 0 before this mode is used.
                    if(this.this$0.moreButton.isSelected() ==true){
                        this.this$0.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.this$0);
                        this.this$0.cameraState.updateOption(0);
                    }
                    if (this.this$0.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.this$0); }
                    break;
                case 5:
                    S10CamerahdActivity.prepareModeLayout(this.this$0);
                    if (this.this$0.isPanelShowing()) {this.this$0.hidePanel();}
                    if (this.this$0.videoControlsView != null) { this.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.this$0.zoomLensLayout != null) {
                        if(!this.this$0.zoomLensHidden && !this.this$0.zoomToggleButton.isSelected()){
                            this.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Square lens backgrounds when either camera records 1:1 video
                    if(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")){
                        if(this.this$0.firstZoomLensView != null) {
                            this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if(this.this$0.secondZoomLensView != null) {
                            this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if(this.this$0.firstZoomLensView != null) {
                            this.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if(this.this$0.secondZoomLensView != null) {
                            this.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    if (this.this$0.videoLayoutApplied == false) { S10CamerahdActivity.toggleVideoLayout(this.this$0); }
                    if(this.this$0.moreButton.isSelected() ==true){
                        this.this$0.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.this$0);
                        this.this$0.cameraState.updateOption(0);
                    }
                    // With fixed zoom on, the zoom controller is stopped and zoom reset first.
                    // toggleVideoLayout then runs regardless of videoLayoutApplied.
                    if(this.this$0.fixedZoomEnabled ==true){
                        if (this.this$0.fixedZoomEnabled) {
                            this.this$0.zoomController.stop();
                            this.this$0.resetZoom();
                        }
                        S10CamerahdActivity.hideZoomLens(this.this$0);
                        S10CamerahdActivity.selectFirstZoomLens(this.this$0);
                        S10CamerahdActivity.toggleVideoLayout(this.this$0);
                    }
                    break;
                default:
                    break;
            }
            // Posted with a 0 ms delay, so the mode setup in S10CamerahdActivity$96$1 runs after
            // this callback returns, not inline. An index outside 0 to 5 is still posted, and that
            // runnable ignores it.
            this.this$0.delayHandler.postDelayed(new S10CamerahdActivity$96$1(this, pos), 0L);
        }
    }
}
