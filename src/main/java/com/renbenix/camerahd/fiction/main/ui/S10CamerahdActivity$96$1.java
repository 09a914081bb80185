package com.renbenix.camerahd.fiction.main.ui;

import android.os.Message;
import android.widget.RelativeLayout;

import com.renbenix.camerahd.R;

/**
 * Posted by S10CamerahdActivity$96.onIndexSelected with the selected index. It sets up that mode's
 * camera state and default aspect ratio, then sets the two mode flags on S10CamerahdApplication.
 */
final class S10CamerahdActivity$96$1 implements Runnable {
    S10CamerahdActivity$96$1(S10CamerahdActivity$96 s10CamerahdActivity$96, int pos){
        this.listener = s10CamerahdActivity$96;
        this.index = pos;
    }
    final int index;
    final S10CamerahdActivity$96 listener;

    public final void run() {
        // Only case 4 sets videoProMode and only case 5 sets slowMotionMode; cases 0 to 3 clear
        // both. An index outside 0 to 5 changes nothing.
        switch (index) {
            case 0:
                // A running countdown is cancelled before photo mode is prepared.
                if (this.listener.this$0.isTimerRunning()) {this.listener.this$0.cancelCountdown();}
                this.listener.this$0.preparePhotoMode();
                // The "4x3" default is applied only while photoModeRatioSet is false.
                if(!this.listener.this$0.photoModeRatioSet){this.listener.this$0.applyRatio("4x3");}
                this.listener.this$0.enterMode(0);
                this.listener.this$0.applyMode();
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 1:
                this.listener.this$0.prepareCameraMode();
                // Reset the alpha of the pro mode controls
                ((RelativeLayout)this.listener.this$0.findViewById(R.id.pro_mode)).animate().alpha(1.0f).setDuration(0).start();
                this.listener.this$0.proSettingsBar.animate().alpha(1.0f).setDuration(0).start();
                this.listener.this$0.proSettingsPanel.animate().alpha(1.0f).setDuration(0).start();
                // The alpha reset must come before the mode is applied. S10CamerahdActivity$94
                // sets these views to zero alpha when it captures a frame in pro mode.
                S10CamerahdActivity.updateProControls(this.listener.this$0);
                if(!this.listener.this$0.proModeRatioSet){this.listener.this$0.applyRatio("4x3");}
                this.listener.this$0.enterMode(1);
                this.listener.this$0.applyMode();
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 2:
                this.listener.this$0.prepareCameraMode();
                if (this.listener.this$0.isTimerRunning()) {this.listener.this$0.cancelCountdown();}
                // squareRatioSupported stores whether setAspectRatio("1x1") succeeded. In both
                // outcomes the mode is still entered with "1x1".
                if(this.listener.this$0.cameraState.setAspectRatio("1x1")){
                    S10CamerahdApplication.squareRatioSupported = true;
                    if(!this.listener.this$0.squareModeRatioSet){this.listener.this$0.applyRatio("1x1");}
                    this.listener.this$0.enterMode(2);
                    this.listener.this$0.applyMode();
                }else{
                    S10CamerahdApplication.squareRatioSupported = false;
                    if(!this.listener.this$0.squareModeRatioSet){this.listener.this$0.applyRatio("1x1");}
                    this.listener.this$0.enterMode(2);
                    this.listener.this$0.applyMode();
                }
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 3:
                this.listener.this$0.prepareCameraMode();
                // isFullScreenRatio chooses "fs" over "4x3" as the default ratio for mode 3.
                if(S10CamerahdActivity.isFullScreenRatio) {
                    if(!this.listener.this$0.videoModeRatioSet){this.listener.this$0.applyRatio("fs");}
                    this.listener.this$0.enterMode(3);
                    this.listener.this$0.applyMode();
                }else{
                    if(!this.listener.this$0.videoModeRatioSet){this.listener.this$0.applyRatio("4x3");}
                    this.listener.this$0.enterMode(3);
                    this.listener.this$0.applyMode();
                }
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 4:
                // Message 1 is queued to modeHandler and handled later on that handler's thread,
                // not before the steps that follow.
                Message bmsg = Message.obtain();
                bmsg.what = 1;
                this.listener.this$0.modeHandler.sendMessage(bmsg);
                // setUpVideoProMode runs only while this mode's ready flag is false.
                if(!this.listener.this$0.videoProModeReady){S10CamerahdActivity.setUpVideoProMode(this.listener.this$0);}
                this.listener.this$0.enterMode(4);
                S10CamerahdApplication.videoProMode = true;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 5:
                Message cmsg = Message.obtain();
                cmsg.what = 1;
                this.listener.this$0.modeHandler.sendMessage(cmsg);
                if(!this.listener.this$0.slowMotionModeReady){S10CamerahdActivity.setUpVideoProMode(this.listener.this$0);}
                this.listener.this$0.enterMode(5);
                S10CamerahdApplication.slowMotionMode = true;
                S10CamerahdApplication.videoProMode = false;
                break;
        }
    }
}
