/*
 * Drives a launch under Robolectric the way a user would. registerCameras resets the app's static
 * flags, gives the shadow camera a back and a front camera, and grants permissions. start opens
 * the launch intent's activity, then keeps opening whatever activity the current one starts. open
 * is the only place activities are built, so screens holds them in opening order. registerCameras
 * must run before start in each test. savePng renders any activity's window to a file.
 */
package com.renbenix.camerahd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user does: a phone with a back and a front camera, the launcher activity,
 * then every screen the app opens itself, agreeing on the privacy screen.
 */
public final class AppStarter {
    /**
     * Each activity built by open, in the order it opened; callers read the last entry as the
     * screen start stopped on.
     */
    public final List<Activity> screens = new ArrayList<>();

    /**
     * A fresh phone with two cameras. The app's statics outlive a test while Robolectric restarts
     * the clock, so the click debounce, the mode-switch locks and the capture and
     * recording flags are cleared first.
     */
    public static void registerCameras() {
        // These two are set by name through reflection, unlike the flags below, which are assigned
        // directly.
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "anyClicked", false);
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "viewClicked", false);
        ModeChecker.isUILocked = false;
        ModeChecker.isvbLocked = false;
        ModeChecker.autoScrollEnabled = false;
        S10CamerahdApplication.capturing = false;
        S10CamerahdApplication.recordingFlag = false;
        S10CamerahdApplication.countdownMode = false;
        S10CamerahdApplication.manualRecording = false;
        S10CamerahdActivity.videoPaused = false;
        S10CamerahdActivity.videoTimerEnabled = false;
        // Camera id 0 is the back camera at 90 degrees and id 1 the front at 270; tests that
        // switch cameras expect id 1 to face front.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application so the app's permission checks pass with no prompt to
        // answer.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Launches the launcher activity and follows the screens up to the camera screen. */
    public Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The entry point comes from the manifest's launcher entry, so the run starts where the
        // app icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(launch);
        // At most five hops, ending early once the camera screen is current; after five hops the
        // last screen reached is returned, whatever it is.
        for (int step = 0; step < 5 && !current.getClass().getSimpleName().equals("S10CamerahdActivity"); step++) {
            Intent next = null;
            // Up to 40 idles of 500 ms, 20 s of fake clock per screen, which gives delayed
            // launches such as a splash timer time to fire.
            for (int i = 0; i < 40 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is seen once.
                next = shadowOf(current).getNextStartedActivity();
                View agree = current.findViewById(R.id.privacy_agree);
                // The agree button is clicked only on a screen that has one, and again each round
                // until a start is seen.
                if (next == null && agree != null) {
                    agree.performClick();
                }
            }
            if (next == null) {
                // A screen that starts nothing within the 20 s fails the run, naming its class.
                throw new AssertionError(current.getClass().getSimpleName() + " opened no screen");
            }
            current = open(next);
        }
        return current;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible, so its views are laid
        // out before tests read them.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during setup before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        screens.add(activity);
        return activity;
    }

    /** Draws the activity's window into a PNG. */
    public static File savePng(Activity activity, File folder) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An unmeasured window has zero size, which createBitmap does not accept, so each side is
        // at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        folder.mkdirs();
        // The file is named by simple class name, so a second screen of the same class overwrites
        // the first one's image.
        File file = new File(folder, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
