package com.renbenix.camerahd.fiction.main.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;

/**
 * Message 1 captures a preview frame and starts the mask. Message 2 blurs the captured frame and
 * hands it to S10CamerahdActivity$94$3. Other codes are ignored.
 */
final class S10CamerahdActivity$94 extends Handler {
    S10CamerahdActivity$94(S10CamerahdActivity s10CamerahdActivity, Looper looper){
        super(looper);
        this.this$0 = s10CamerahdActivity;
    }
    final S10CamerahdActivity this$0;
    public final void handleMessage(Message message){
        switch(message.what){
            case 1:
                // classic_button is false only while captureFrame runs on this handler's thread.
                // The UI runnable below may run after it is set back to true.
                ModeChecker.classic_button = false;
                this.this$0.cameraState.preview.captureFrame();
                this.this$0.runOnUiThread(new Runnable() {
                    public final void run() {
                        // In pro mode (index 1) its controls are faded to zero alpha with no
                        // animation time. Other modes only hide the indicator.
                        if(ModeChecker.getCurrentIndex() == 1){
                            ((RelativeLayout)S10CamerahdActivity$94.this.this$0.findViewById(R.id.pro_mode)).animate().alpha(0.0f).setDuration(0).start();
                            S10CamerahdActivity$94.this.this$0.proSettingsBar.animate().alpha(0.0f).setDuration(0).start();
                            S10CamerahdActivity$94.this.this$0.proSettingsPanel.animate().alpha(0.0f).setDuration(0).start();
                            S10CamerahdActivity.updateProControls(S10CamerahdActivity$94.this.this$0);
                        }else{
                            S10CamerahdActivity$94.this.this$0.findViewById(R.id.indicator_view).setVisibility(View.INVISIBLE);
                        }
                        S10CamerahdActivity$94.this.this$0.maskHandler.post(S10CamerahdActivity$94.this.this$0.maskUpdateTask);
                    }
                });
                ModeChecker.classic_button = true;
                // With auto scroll off, the blur step follows 350 ms later. With auto scroll on,
                // message 2 is never sent from here.
                if(!ModeChecker.autoScrollEnabled){
                    this.this$0.getWindow().getDecorView().postDelayed(new Runnable() {
                        public final void run() {
                            S10CamerahdActivity$94.this.this$0.maskHandler.sendEmptyMessage(2);
                        }
                    }, 350);
                }
                break;
            case 2:
                // Downscale the preview frame and blur it for the mask shown during the mode switch
                ImageView miv = (ImageView) this.this$0.findViewById(R.id.iv_blur_mask);
                Matrix m = new Matrix();
                // Example: a 1080x1920 frame is blurred at 270x480 with radius 20. previewBitmap
                // must already be set, or createBitmap fails.
                float scaleSize = 0.25f;
                m.postScale(scaleSize, scaleSize);
                Bitmap gb = com.renbenix.camerahd.fiction.main.util.BlurUtil.blur(Bitmap.createBitmap(this.this$0.previewBitmap, 0, 0, this.this$0.previewBitmap.getWidth(), this.this$0.previewBitmap.getHeight(), m, false), 20);
                S10CamerahdActivity$94$3 sBast = new S10CamerahdActivity$94$3(this, miv, gb);
                // Views change only in the posted runnable, not on this handler's thread.
                S10CamerahdActivity$94.this.this$0.maskHandler.post(sBast);
                break;
        }
    }
}
