package com.renbenix.camerahd.fiction.main.ui;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

/**
 * Posted to maskHandler with the blurred preview frame. It shows that frame as a mask. When auto
 * scroll is off, it also lays out the controls for the current mode and then clears both UI lock
 * flags after a short delay.
 */
final class S10CamerahdActivity$94$3 implements Runnable {
    S10CamerahdActivity$94$3(S10CamerahdActivity$94 s10CamerahdActivity$94, ImageView imageView, Bitmap bitmap) {
        this.handler = s10CamerahdActivity$94;
        this.view = imageView;
        this.bitmap = bitmap;
    }
    
    final ImageView view;
    final Bitmap bitmap;
    final S10CamerahdActivity$94 handler;
    
    /**
     * Changes views directly, so maskHandler must run on the main looper.
     */
    public final void run() {
        // The blurred bitmap is set before mask_view is made visible, so the mask never appears
        // with an older image in it.
        this.view.setImageBitmap(this.bitmap);
        this.handler.this$0.findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
        // The index is read once for the layout below; the unlock delay further down reads
        // getCurrentIndex() again.
        int modeIndex = ModeChecker.getCurrentIndex();
        // With auto scroll on, nothing here runs after the mask is shown: no layout and no unlock.
        // In that path S10CamerahdActivity$96.onIndexSelected does the same layout work, and
        // isvbLocked and isUILocked are not cleared here.
        if(!ModeChecker.autoScrollEnabled){
            // Cases 0 to 5 mirror S10CamerahdActivity$96.onIndexSelected, so a layout change for
            // one mode has to be made in both. Any other index skips the layout but is still
            // unlocked below.
            switch(modeIndex){
                case 0:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.this$0.zoomLensLayout != null) { this.handler.this$0.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    this.handler.this$0.resetCaptureControls();
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.this$0.zoomLensLayout != null) { this.handler.this$0.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    // hidePanel is called only when the panel is shown, so entering these modes
                    // from a state without the panel is a no-op.
                    if (this.handler.this$0.isPanelShowing()) { this.handler.this$0.hidePanel(); }
                    this.handler.this$0.resetCaptureControls();
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.this$0.zoomLensLayout != null) {
                        // The lens row reappears only when the user has not hidden it and the
                        // toggle is not selected. zoomToggleButton is used without a null check,
                        // so it must exist whenever zoomLensLayout does.
                        if (!this.handler.this$0.zoomLensHidden && !this.handler.this$0.zoomToggleButton.isSelected()) {
                            this.handler.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (this.handler.this$0.firstZoomLensView != null) {
                        this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.handler.this$0.secondZoomLensView != null) {
                        this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    if (this.handler.this$0.isPanelShowing()) { this.handler.this$0.hidePanel(); }
                    // Mode 3 is the only index that shows videoControlsView; every other case sets
                    // it to GONE.
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.VISIBLE); }
                    if (this.handler.this$0.zoomLensLayout != null) {
                        if (!this.handler.this$0.zoomLensHidden && !this.handler.this$0.zoomToggleButton.isSelected()) {
                            this.handler.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (this.handler.this$0.firstZoomLensView != null) {
                        this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.handler.this$0.secondZoomLensView != null) {
                        this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    // Modes 3 and 4 call turnOffPhotoFeatures when photoFeatureActive is set.
                    if (this.handler.this$0.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.handler.this$0); }
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    if (this.handler.this$0.isPanelShowing()) { this.handler.this$0.hidePanel(); }
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.this$0.zoomLensLayout != null) {
                        if (!this.handler.this$0.zoomLensHidden && !this.handler.this$0.zoomToggleButton.isSelected()) {
                            this.handler.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // If either camera's stored video size is "video_size_1_1", both lens views
                    // get the square background. Unset keys fall back to "video_size_hd" (front)
                    // and "video_size_fhd" (rear), which select the normal background.
                    if (PreferenceManager.getDefaultSharedPreferences(this.handler.this$0).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.handler.this$0).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")) {
                        if (this.handler.this$0.firstZoomLensView != null) {
                            this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if (this.handler.this$0.secondZoomLensView != null) {
                            this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if (this.handler.this$0.firstZoomLensView != null) {
                            this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if (this.handler.this$0.secondZoomLensView != null) {
                            this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    // Unlike modes 0 to 3, modes 4 and 5 call toggleVideoLayout only when
                    // videoLayoutApplied is false.
                    if (!this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    // An open more-options panel is hidden, unselectMoreButton runs, and the helper
                    // option goes back to 0 before this mode is used.
                    if (this.handler.this$0.moreButton.isSelected()) {
                        this.handler.this$0.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.handler.this$0);
                        this.handler.this$0.cameraState.updateOption(0);
                    }
                    if (this.handler.this$0.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.handler.this$0); }
                    break;
                case 5:
                    S10CamerahdActivity.prepareModeLayout(this.handler.this$0);
                    if (this.handler.this$0.isPanelShowing()) { this.handler.this$0.hidePanel(); }
                    if (this.handler.this$0.videoControlsView != null) { this.handler.this$0.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.this$0.zoomLensLayout != null) {
                        if (!this.handler.this$0.zoomLensHidden && !this.handler.this$0.zoomToggleButton.isSelected()) {
                            this.handler.this$0.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(this.handler.this$0).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.handler.this$0).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")) {
                        if (this.handler.this$0.firstZoomLensView != null) {
                            this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if (this.handler.this$0.secondZoomLensView != null) {
                            this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if (this.handler.this$0.firstZoomLensView != null) {
                            this.handler.this$0.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if (this.handler.this$0.secondZoomLensView != null) {
                            this.handler.this$0.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    if (!this.handler.this$0.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.this$0); }
                    if (this.handler.this$0.moreButton.isSelected()) {
                        this.handler.this$0.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.handler.this$0);
                        this.handler.this$0.cameraState.updateOption(0);
                    }
                    // When fixed zoom is on, the zoom controller is stopped and zoom reset first.
                    // toggleVideoLayout then runs here whatever videoLayoutApplied holds.
                    if (this.handler.this$0.fixedZoomEnabled) {
                        if (this.handler.this$0.fixedZoomEnabled) {
                            this.handler.this$0.zoomController.stop();
                            this.handler.this$0.resetZoom();
                        }
                        S10CamerahdActivity.hideZoomLens(this.handler.this$0);
                        S10CamerahdActivity.selectFirstZoomLens(this.handler.this$0);
                        S10CamerahdActivity.toggleVideoLayout(this.handler.this$0);
                    }
                    break;
                default:
                    break;
            }
            // The pro mode layout needs a little longer before the UI is unlocked
            long delayV = 100;
            // Example: index 1 waits 150 ms, any other index 100 ms. The index is read again here,
            // not taken from modeIndex.
            if(ModeChecker.getCurrentIndex() == 1) {
                delayV = 150;
            }
            // Both flags stay set for at least delayV ms after the layout calls above. They are
            // cleared on delayHandler, not in this runnable.
            this.handler.this$0.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ModeChecker.isvbLocked = false;
                    ModeChecker.isUILocked = false;
                }
            }, delayV);
        }
    }
}
