/*
 * Finishes a mode switch after the indicator's selected callback has returned. For indexes 0 to 3
 * it readies the camera path, applies that mode's default ratio string unless the mode's own ratio
 * flag is already set, then calls enterMode and applyMode in that order. Indexes 4 and 5 instead
 * send message 1 to modeHandler, call setUpVideoProMode only while that mode's ready flag is
 * false, and never call applyMode. The shared videoProMode and slowMotionMode flags are written
 * last in each case.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.os.Message;

import com.renbenix.camerahd.R;

/**
 * Posted by ModeIndexListener.onIndexSelected with the selected index. It sets up that mode's
 * camera state and default aspect ratio, then sets the two mode flags on S10CamerahdApplication.
 */
final class SelectModeRunnable implements Runnable {
    SelectModeRunnable(ModeIndexListener listener, int pos){
        this.listener = listener;
        this.index = pos;
    }
    /**
     * Values outside 0 to 5 match no case in run, so such a run changes nothing.
     */
    final int index;
    final ModeIndexListener listener;

    public final void run() {
        switch (index) {
            case 0:
                // Modes 0 and 2 cancel a running countdown: mode 0 before preparePhotoMode, mode 2
                // after prepareCameraMode. Modes 1 and 3 leave a countdown running.
                if (this.listener.activity.isTimerRunning()) {this.listener.activity.cancelCountdown();}
                // Mode 0 is the only one that calls preparePhotoMode; modes 1 to 3 call
                // prepareCameraMode.
                this.listener.activity.preparePhotoMode();
                // While photoModeRatioSet is true the default "4x3" is skipped and the ratio in
                // place is kept; each of modes 0 to 3 checks its own such flag.
                if(!this.listener.activity.photoModeRatioSet){this.listener.activity.applyRatio("4x3");}
                this.listener.activity.enterMode(0);
                this.listener.activity.applyMode();
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 1:
                this.listener.activity.prepareCameraMode();
                // Reset the alpha of the pro mode controls
                this.listener.activity.findViewById(R.id.pro_mode).animate().alpha(1.0f).setDuration(0).start();
                this.listener.activity.proSettingsBar.animate().alpha(1.0f).setDuration(0).start();
                this.listener.activity.proSettingsPanel.animate().alpha(1.0f).setDuration(0).start();
                // The alpha reset must come before the mode is applied. ModeMaskHandler
                // sets these views to zero alpha when it captures a frame in pro mode.
                S10CamerahdActivity.updateProControls(this.listener.activity);
                if(!this.listener.activity.proModeRatioSet){this.listener.activity.applyRatio("4x3");}
                this.listener.activity.enterMode(1);
                this.listener.activity.applyMode();
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 2:
                this.listener.activity.prepareCameraMode();
                if (this.listener.activity.isTimerRunning()) {this.listener.activity.cancelCountdown();}
                // Both branches make the same calls and differ only in the value stored in
                // squareRatioSupported, so mode 2 is entered even when "1x1" is refused.
                if(this.listener.activity.cameraState.setAspectRatio("1x1")){
                    S10CamerahdApplication.squareRatioSupported = true;
                    if(!this.listener.activity.squareModeRatioSet){this.listener.activity.applyRatio("1x1");}
                    this.listener.activity.enterMode(2);
                    this.listener.activity.applyMode();
                }else{
                    S10CamerahdApplication.squareRatioSupported = false;
                    if(!this.listener.activity.squareModeRatioSet){this.listener.activity.applyRatio("1x1");}
                    this.listener.activity.enterMode(2);
                    this.listener.activity.applyMode();
                }
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 3:
                this.listener.activity.prepareCameraMode();
                // isFullScreenRatio chooses "fs" over "4x3" as the default ratio for mode 3.
                if(S10CamerahdActivity.isFullScreenRatio) {
                    if(!this.listener.activity.videoModeRatioSet){this.listener.activity.applyRatio("fs");}
                    this.listener.activity.enterMode(3);
                    this.listener.activity.applyMode();
                }else{
                    if(!this.listener.activity.videoModeRatioSet){this.listener.activity.applyRatio("4x3");}
                    this.listener.activity.enterMode(3);
                    this.listener.activity.applyMode();
                }
                S10CamerahdApplication.videoProMode = false;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 4:
                // Message.obtain reuses a pooled Message; only its what field, 1, is set, and it
                // is queued on modeHandler before the set-up call below.
                Message bmsg = Message.obtain();
                bmsg.what = 1;
                this.listener.activity.modeHandler.sendMessage(bmsg);
                // setUpVideoProMode runs only while this mode's ready flag is false.
                if(!this.listener.activity.videoProModeReady){S10CamerahdActivity.setUpVideoProMode(this.listener.activity);}
                this.listener.activity.enterMode(4);
                // enterMode runs before these flags change, so anything it does synchronously
                // still sees the previous values of videoProMode and slowMotionMode.
                S10CamerahdApplication.videoProMode = true;
                S10CamerahdApplication.slowMotionMode = false;
                break;
            case 5:
                Message cmsg = Message.obtain();
                cmsg.what = 1;
                this.listener.activity.modeHandler.sendMessage(cmsg);
                // Mode 5 checks its own ready flag but calls the same setUpVideoProMode as mode 4.
                if(!this.listener.activity.slowMotionModeReady){S10CamerahdActivity.setUpVideoProMode(this.listener.activity);}
                this.listener.activity.enterMode(5);
                S10CamerahdApplication.slowMotionMode = true;
                S10CamerahdApplication.videoProMode = false;
                break;
        }
    }
}
