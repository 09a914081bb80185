/*
 * Shows a blurred preview mask while the camera mode changes. Message 1 captures a frame, then, on
 * the UI thread, hides the controls for the current mode and posts the activity's maskUpdateTask.
 * Unless auto-scroll is on, it also queues message 2 after 350 ms. Message 2 shrinks and blurs the
 * activity's previewBitmap.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

/**
 * Message 1 captures a preview frame and starts the mask. Message 2 blurs the captured frame and
 * hands it to ShowMaskRunnable. Other codes are ignored.
 */
final class ModeMaskHandler extends Handler {
    ModeMaskHandler(S10CamerahdActivity s10CamerahdActivity, Looper looper){
        super(looper);
        this.activity = s10CamerahdActivity;
    }
    final S10CamerahdActivity activity;
    public final void handleMessage(Message message){
        switch(message.what){
            case 1:
                // classic_button is false only around captureFrame on this thread; it is set back
                // to true once the UI runnable is queued, not after that runnable has run.
                ModeChecker.classic_button = false;
                this.activity.cameraState.preview.captureFrame();
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        // Index 1 hides the pro controls with zero-duration alpha fades, so they
                        // stay laid out; any other index hides the indicator view instead.
                        if(ModeChecker.getCurrentIndex() == 1){
                            activity.findViewById(R.id.pro_mode).animate().alpha(0.0f).setDuration(0).start();
                            activity.proSettingsBar.animate().alpha(0.0f).setDuration(0).start();
                            activity.proSettingsPanel.animate().alpha(0.0f).setDuration(0).start();
                            S10CamerahdActivity.updateProControls(activity);
                        }else{
                            activity.findViewById(R.id.indicator_view).setVisibility(View.INVISIBLE);
                        }
                        activity.maskHandler.post(activity.maskUpdateTask);
                    }
                });
                ModeChecker.classic_button = true;
                // With auto-scroll enabled, no message 2 is queued here.
                if(!ModeChecker.autoScrollEnabled){
                    this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        public final void run() {
                            activity.maskHandler.sendEmptyMessage(2);
                        }
                    }, 350);
                }
                break;
            case 2:
                // Downscale the preview frame and blur it for the mask shown during the mode switch
                ImageView miv = (ImageView) this.activity.findViewById(R.id.iv_blur_mask);
                Matrix m = new Matrix();
                // Scaling each side by 0.25 cuts the pixel count by 16, so a 1080x1920 frame
                // becomes 270x480 before the radius-20 blur.
                float scaleSize = 0.25f;
                m.postScale(scaleSize, scaleSize);
                Bitmap gb = com.renbenix.camerahd.fiction.main.util.BlurUtil.blur(Bitmap.createBitmap(this.activity.previewBitmap, 0, 0, this.activity.previewBitmap.getWidth(), this.activity.previewBitmap.getHeight(), m, false), 20);
                ShowMaskRunnable sBast = new ShowMaskRunnable(this, miv, gb);
                activity.maskHandler.post(sBast);
                break;
        }
    }
}
