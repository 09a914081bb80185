package com.renbenix.camerahd.fiction.main.ui;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context and the flags the camera screen, its listeners,
 * the overlay and the renderer share.
 */
public class S10CamerahdApplication extends Application {
    private static Context appContext;

    public static boolean videoProMode;
    public static boolean slowMotionMode;
    public static boolean squareRatioSupported;
    /** When false, square mode (index 2) saves the square preview frame instead of the JPEG. */
    public static boolean isSquareDisabled;
    public static boolean frontFlashEnabled;
    public static boolean pictureSettingChanged;
    public static boolean videoSettingChanged;
    /** True in the video modes, where holding the shutter records. */
    public static boolean recordEnabled;
    /** True from message 275 (recording started) until the recording ends. */
    public static boolean recordingFlag;
    public static boolean manualRecording;
    /** True while the self-timer counts down. */
    public static boolean countdownMode;
    public static boolean fastCaptureMode;
    /** True while a capture is processed. */
    public static boolean capturing;
    public static boolean beautyActive;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
