/*
 * Puts a mask bitmap on the given image view and shows mask_view, then, only with
 * ModeChecker.autoScrollEnabled off, lays out the controls for the current mode index and
 * schedules the clearing of the two ModeChecker lock flags. Its fields are set once in the
 * constructor and only read afterwards, and every layout call reaches the activity through
 * handler.activity. The unlock is posted as a separate runnable on delayHandler after 100 or 150
 * ms, so run returns before the lock flags are cleared.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

final class ShowMaskRunnable implements Runnable {
    /**
     * The handler is kept only to reach its activity; the view and bitmap are used only by the
     * first statement of run.
     */
    ShowMaskRunnable(ModeMaskHandler handler, ImageView imageView, Bitmap bitmap) {
        this.handler = handler;
        this.view = imageView;
        this.bitmap = bitmap;
    }
    
    final ImageView view;
    final Bitmap bitmap;
    final ModeMaskHandler handler;
    
    public final void run() {
        this.view.setImageBitmap(this.bitmap);
        // mask_view is shown whatever the auto scroll setting, before any layout work.
        this.handler.activity.findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
        // Read once for the layout switch; the unlock delay below calls getCurrentIndex again
        // instead of using this value.
        int modeIndex = ModeChecker.getCurrentIndex();
        // With auto scroll on, nothing here runs after the mask is shown: no layout and no unlock.
        // In that path ModeIndexListener.onIndexSelected does the same layout work, and
        // isvbLocked and isUILocked are not cleared here.
        if(!ModeChecker.autoScrollEnabled){
            // Cases 0 to 5 mirror ModeIndexListener.onIndexSelected, so a layout change for
            // one mode has to be made in both. Any other index skips the layout but is still
            // unlocked below.
            switch(modeIndex){
                // INVISIBLE keeps the lens row's space in the layout, while the video controls are
                // removed with GONE.
                case 0:
                    // Modes 0 and 1 neither hide the panel nor set lens backgrounds, which modes 2
                    // to 5 all do.
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.activity.zoomLensLayout != null) { this.handler.activity.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    break;
                case 1:
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    // resetCaptureControls runs only in modes 1 and 2.
                    this.handler.activity.resetCaptureControls();
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.activity.zoomLensLayout != null) { this.handler.activity.zoomLensLayout.setVisibility(View.INVISIBLE); }
                    if (this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    break;
                case 2:
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    // Modes 2 to 5 hide an open panel; modes 0 and 1 leave it as it is.
                    if (this.handler.activity.isPanelShowing()) { this.handler.activity.hidePanel(); }
                    this.handler.activity.resetCaptureControls();
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.activity.zoomLensLayout != null) {
                        // The lens row is shown only when zoomLensHidden is false and the zoom
                        // toggle is not selected; otherwise its visibility is left unchanged
                        // rather than set to hidden.
                        if (!this.handler.activity.zoomLensHidden && !this.handler.activity.zoomToggleButton.isSelected()) {
                            this.handler.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Mode 2 always uses the square lens background, mode 3 always the normal one,
                    // and modes 4 and 5 choose by the video size preferences.
                    if (this.handler.activity.firstZoomLensView != null) {
                        this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.handler.activity.secondZoomLensView != null) {
                        this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                    }
                    if (this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    break;
                case 3:
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    if (this.handler.activity.isPanelShowing()) { this.handler.activity.hidePanel(); }
                    // Mode 3 is the only mode that makes the video controls visible; every other
                    // case sets them GONE.
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.VISIBLE); }
                    if (this.handler.activity.zoomLensLayout != null) {
                        if (!this.handler.activity.zoomLensHidden && !this.handler.activity.zoomToggleButton.isSelected()) {
                            this.handler.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (this.handler.activity.firstZoomLensView != null) {
                        this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.handler.activity.secondZoomLensView != null) {
                        this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                    }
                    if (this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    // Modes 3 and 4 call turnOffPhotoFeatures when photoFeatureActive is set.
                    if (this.handler.activity.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.handler.activity); }
                    break;
                case 4:
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    if (this.handler.activity.isPanelShowing()) { this.handler.activity.hidePanel(); }
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.activity.zoomLensLayout != null) {
                        if (!this.handler.activity.zoomLensHidden && !this.handler.activity.zoomToggleButton.isSelected()) {
                            this.handler.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Each preference is read with its own default, "video_size_hd" for the front
                    // camera and "video_size_fhd" for the rear, so with neither key stored the
                    // normal background is used. Example: front set to "video_size_1_1" and rear
                    // unset gives the square background.
                    if (PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")) {
                        if (this.handler.activity.firstZoomLensView != null) {
                            this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if (this.handler.activity.secondZoomLensView != null) {
                            this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if (this.handler.activity.firstZoomLensView != null) {
                            this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if (this.handler.activity.secondZoomLensView != null) {
                            this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    // Unlike modes 0 to 3, modes 4 and 5 call toggleVideoLayout only when
                    // videoLayoutApplied is false.
                    if (!this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    // An open more-options panel is hidden, unselectMoreButton runs, and the helper
                    // option goes back to 0 before this mode is used.
                    if (this.handler.activity.moreButton.isSelected()) {
                        this.handler.activity.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.handler.activity);
                        this.handler.activity.cameraState.updateOption(0);
                    }
                    // Mode 4 runs this after the more-options reset; mode 5 has no such call.
                    if (this.handler.activity.photoFeatureActive) { S10CamerahdActivity.turnOffPhotoFeatures(this.handler.activity); }
                    break;
                case 5:
                    // Mode 5 repeats mode 4's steps, except that it does not call
                    // turnOffPhotoFeatures and ends with the fixed zoom block.
                    S10CamerahdActivity.prepareModeLayout(this.handler.activity);
                    if (this.handler.activity.isPanelShowing()) { this.handler.activity.hidePanel(); }
                    if (this.handler.activity.videoControlsView != null) { this.handler.activity.videoControlsView.setVisibility(View.GONE); }
                    if (this.handler.activity.zoomLensLayout != null) {
                        if (!this.handler.activity.zoomLensHidden && !this.handler.activity.zoomToggleButton.isSelected()) {
                            this.handler.activity.zoomLensLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getString("front_camera_video_size", "video_size_hd").equals("video_size_1_1")
                            || PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getString("rear_camera_video_size", "video_size_fhd").equals("video_size_1_1")) {
                        if (this.handler.activity.firstZoomLensView != null) {
                            this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                        if (this.handler.activity.secondZoomLensView != null) {
                            this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_square_bg);
                        }
                    }else {
                        if (this.handler.activity.firstZoomLensView != null) {
                            this.handler.activity.firstZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                        if (this.handler.activity.secondZoomLensView != null) {
                            this.handler.activity.secondZoomLensView.setBackgroundResource(R.drawable.zoom_leans_layout_bg);
                        }
                    }
                    if (!this.handler.activity.videoLayoutApplied) { S10CamerahdActivity.toggleVideoLayout(this.handler.activity); }
                    if (this.handler.activity.moreButton.isSelected()) {
                        this.handler.activity.moreOptionsPanel.setVisibility(View.GONE);
                        S10CamerahdActivity.unselectMoreButton(this.handler.activity);
                        this.handler.activity.cameraState.updateOption(0);
                    }
                    // When fixed zoom is on, the zoom controller is stopped and zoom reset first.
                    // toggleVideoLayout then runs here whatever videoLayoutApplied holds.
                    if (this.handler.activity.fixedZoomEnabled) {
                        // Fixed zoom is handled only in mode 5; mode 4 leaves zoom as it is.
                        this.handler.activity.zoomController.stop();
                        this.handler.activity.resetZoom();
                        S10CamerahdActivity.hideZoomLens(this.handler.activity);
                        S10CamerahdActivity.selectFirstZoomLens(this.handler.activity);
                        // When videoLayoutApplied was false and fixed zoom is on,
                        // toggleVideoLayout runs twice in this case, once above and once here.
                        S10CamerahdActivity.toggleVideoLayout(this.handler.activity);
                    }
                    break;
                default:
                    break;
            }
            // The pro mode layout needs a little longer before the UI is unlocked
            long delayV = 100;
            // Example: index 1 waits 150 ms before unlocking; indexes 0 and 2 to 5, and any other
            // value, wait 100 ms.
            if(ModeChecker.getCurrentIndex() == 1) {
                delayV = 150;
            }
            // Both lock flags are cleared in one posted runnable after delayV ms, not as soon as
            // the layout above finishes.
            this.handler.activity.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The two flags are cleared in the same runnable, so no other work posted to
                    // this handler runs between the two assignments.
                    ModeChecker.isvbLocked = false;
                    ModeChecker.isUILocked = false;
                }
            }, delayV);
        }
    }
}
