/*
 * Covers the path from launch to a working camera screen. It checks the splash's timed dialogs and
 * hand-off to the privacy screen, the privacy agree button, the camera screen opening with and
 * without a camera, and what the overlay draws. Splash tests move the main looper's fake clock to
 * set offsets from launched with idleTo, then check dialogs and started activities at each point.
 * Overlay tests render the overlay to a bitmap and count pixels by alpha and colour in regions
 * where each element should or should not appear.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.camerahd.fiction.main.privacy.CameraS10PrivacyActivity;
import com.renbenix.camerahd.fiction.main.ui.CanvasView;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Splash, privacy, the camera screen opening with its preview, and the overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CameraScreenTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper up to the uptime given. */
    private static void idleTo(long uptime) {
        // A target that has already passed idles for zero, which just runs the tasks now due.
        idle(Math.max(0, uptime - SystemClock.uptimeMillis()));
    }

    /**
     * Taken just before setup, so every offset below is measured from the splash's creation.
     */
    private long launched;
    /**
     * Kept so a test can drive the splash through pause, stop and destroy.
     */
    private ActivityController<? extends Activity> splashController;

    /** Opens the launcher activity as the app icon does; launched is the uptime of its onCreate. */
    private Activity launchSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        launched = SystemClock.uptimeMillis();
        splashController = Robolectric.buildActivity(type, launch).setup();
        return splashController.get();
    }

    private static void assertOpenedPrivacy(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CameraS10PrivacyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashShowsLoadingDialogsWhileAdsFailThenOpensPrivacy() throws Exception {
        // the last ad an hour ago: ads are due whatever the time of day (the splash counts time since midnight)
        RuntimeEnvironment.getApplication().getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE).edit()
                .putLong("s10CamerahdfbltsInterstitialApp", -3600).apply();
        Activity splash = launchSplash();
        // The splash puts up its own dialog as it is created.
        Dialog splashDialog = ShadowDialog.getLatestDialog();
        assertTrue(splashDialog.isShowing());
        // the ads are looked at 3333 ms after the start, and 3234 ms later the stand-ins have not filled
        idleTo(launched + 3300);
        // At 3300 ms the same dialog is still the latest one and still showing.
        assertSame(splashDialog, ShadowDialog.getLatestDialog());
        assertTrue(splashDialog.isShowing());
        // By 3500 ms it has closed and a progress dialog has taken its place.
        idleTo(launched + 3500);
        assertFalse(splashDialog.isShowing());
        ProgressDialog adsDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(adsDialog.isShowing());
        idleTo(launched + 6500);
        // Still nothing has been started at 6500 ms; the privacy screen is started by 6800 ms and
        // the progress dialog closes.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleTo(launched + 6800);
        assertOpenedPrivacy(splash);
        assertFalse(adsDialog.isShowing());
        assertFalse(splash.isFinishing());
        // The splash stays after starting the privacy screen and finishes 2688 ms later, without
        // starting a second screen.
        idle(2688);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashClosedBeforeItsDelaysRunOpensNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE).edit()
                .putLong("s10CamerahdfbltsInterstitialApp", -3600).apply();
        Activity splash = launchSplash();
        // Destroyed before any of the splash's delayed tasks have run.
        splashController.pause().stop().destroy();
        // Well past the 6.8 s hand-off of the other test, the destroyed splash has started
        // nothing.
        idleTo(launched + 7000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashWithRemovedAdsOpensPrivacyAtOnceAndFinishes2688msLater() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_remove_ad", true).commit();
        Activity splash = launchSplash();
        // With ads removed, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpenedPrivacy(splash);
        // Finishing happens exactly 2688 ms after launch: not at 2687, yes at 2688.
        idleTo(launched + 2687);
        assertFalse(splash.isFinishing());
        idleTo(launched + 2688);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyAgreeOpensCameraScreenAndCloses() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_remove_ad", true).commit();
        Intent toPrivacy = shadowOf(launchSplash()).getNextStartedActivity();
        // Built from the splash's own intent, so whatever it carries reaches the privacy screen.
        Activity privacy = Robolectric.buildActivity(CameraS10PrivacyActivity.class, toPrivacy).setup().get();
        assertFalse(privacy.isFinishing());
        // performClick returns true only when a click listener ran.
        assertTrue(privacy.findViewById(R.id.privacy_agree).performClick());
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(S10CamerahdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void cameraScreenOpensWithRendererCameraAndControls() throws Exception {
        AppStarter.registerCameras();
        S10CamerahdActivity a = (S10CamerahdActivity) new AppStarter().start();
        // GLSurfaceView keeps its renderer in the private field mRenderer; it must be the
        // activity's glRender.
        assertSame(a.glRender, ReflectionHelpers.getField(a.glSurfaceView, "mRenderer"));
        ViewGroup preview = a.findViewById(R.id.preview_container);
        assertSame(a.glSurfaceView, preview.getChildAt(0));
        assertTrue(preview.getChildAt(1) instanceof CanvasView);
        assertTrue(S10CamerahdActivity.isCameraReady);
        assertNotNull(a.cameraSession.camera);
        assertSame(a, a.glRender.activity);
        // isShown needs the view and every ancestor visible; the resource entry name labels any
        // failure.
        for (int id : new int[]{R.id.tpb, R.id.switch_camera, R.id.indicator_view, R.id.more_button, R.id.settings_button}) {
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
        }
    }

    @Test
    public void withoutCameraScreenOpensNotReadyAndPauseReleasesCamera() throws Exception {
        // No registerCameras here, so the shadow offers no camera and the screen opens without
        // one.
        ActivityController<S10CamerahdActivity> c = Robolectric.buildActivity(S10CamerahdActivity.class).setup();
        S10CamerahdActivity a = c.get();
        assertFalse(S10CamerahdActivity.isCameraReady);
        assertNull(a.cameraSession.camera);
        assertTrue(a.findViewById(R.id.tpb).isShown());
        c.pause();
        // Cameras are added while paused, so the resume that follows opens one.
        AppStarter.registerCameras();
        c.resume();
        assertTrue(S10CamerahdActivity.isCameraReady);
        assertNotNull(a.cameraSession.camera);
        // Pausing releases the camera and clears the ready flag.
        c.pause();
        assertFalse(S10CamerahdActivity.isCameraReady);
        assertNull(a.cameraSession.camera);
        // The mode thread outlives pause; it ends only after destroy, and join waits up to 2 s for
        // it.
        Thread modeThread = ReflectionHelpers.getField(a, "modeThread");
        assertTrue(modeThread.isAlive());
        c.stop().destroy();
        modeThread.join(2000);
        assertFalse(modeThread.isAlive());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixels of the rectangle with an alpha in [minAlpha, maxAlpha], yellow ones only if asked. */
    private static int count(Bitmap b, int left, int top, int right, int bottom, int minAlpha, int maxAlpha, boolean yellow) {
        int n = 0;
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                int p = b.getPixel(x, y);
                int alpha = Color.alpha(p);
                if (alpha >= minAlpha && alpha <= maxAlpha && (!yellow || (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 80))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void overlayDrawsGridTimerLevelAndVideoTime() throws Exception {
        AppStarter.registerCameras();
        S10CamerahdActivity a = (S10CamerahdActivity) new AppStarter().start();
        CanvasView overlay = (CanvasView) ((ViewGroup) a.findViewById(R.id.preview_container)).getChildAt(1);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        int third = w / 3;
        // At xhdpi, density 2, the timer baseline sits 100 px above the middle and the level
        // sample 80 px right of centre.
        int baseline = h / 2 - Math.round(50 * a.getResources().getDisplayMetrics().density);
        int levelX = w / 2 + Math.round(40 * a.getResources().getDisplayMetrics().density);

        // With default preferences, nothing is drawn at any of the sampled spots.
        Bitmap plain = draw(overlay);
        assertEquals(0, count(plain, third - 2, h / 6, third + 2, h / 6, 1, 255, false));
        assertEquals(0, count(plain, w / 6, h / 3 - 2, w / 6, h / 3 + 2, 1, 255, false));
        assertEquals(0, count(plain, w / 2 - 60, baseline - 90, w / 2 + 60, baseline - 4, 1, 255, false));
        assertEquals(0, count(plain, levelX, h / 2 - 2, levelX, h / 2 + 2, 1, 255, false));

        // The overlay reads these preferences when drawn, so the next draw shows all three.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("preference_grid", "preference_grid_3x3")
                .putString("preference_timer", "3").putBoolean("preference_straighten", true).commit();
        Bitmap drawn = draw(overlay);
        // 5-px windows across the grid lines at w/3 and 2w/3, and at h/3 and 2h/3.
        assertTrue(count(drawn, third - 2, h / 6, third + 2, h / 6, 1, 255, false) > 0);
        assertTrue(count(drawn, 2 * w / 3 - 2, 5 * h / 6, 2 * w / 3 + 2, 5 * h / 6, 1, 255, false) > 0);
        assertTrue(count(drawn, w / 6, h / 3 - 2, w / 6, h / 3 + 2, 1, 255, false) > 0);
        assertTrue(count(drawn, w / 6, 2 * h / 3 - 2, w / 6, 2 * h / 3 + 2, 1, 255, false) > 0);
        // the timer digit: half-transparent yellow above the middle
        assertTrue(count(drawn, w / 2 - 60, baseline - 90, w / 2 + 60, baseline - 4, 0x60, 0xA0, true) > 50);
        // the level: an opaque yellow arm through the middle (the phone is level)
        assertTrue(count(drawn, levelX, h / 2 - 2, levelX, h / 2 + 2, 0xF0, 255, true) > 0);
        // Drawing the overlay leaves the renderer's shared paint in fill style.
        assertEquals(Paint.Style.FILL, a.glRender.paint.getStyle());

        View timeBox = a.findViewById(R.id.ll_video_time);
        assertEquals(View.GONE, timeBox.getVisibility());
        a.isVideoRecording = true;
        // A start time 65 s back: the next draw shows the time box with 65 s as "01:05".
        a.cameraState.videoStartTime = System.currentTimeMillis() - 65_000L;
        Bitmap recording = draw(overlay);
        assertEquals(View.VISIBLE, timeBox.getVisibility());
        assertEquals("01:05", ((TextView) a.findViewById(R.id.tv_video_time)).getText().toString());
        // no timer digit while recording
        assertEquals(0, count(recording, w / 2 - 60, baseline - 90, w / 2 + 60, baseline - 4, 0x60, 0xA0, true));
        a.isVideoRecording = false;
        // One more draw is needed for the box to hide again.
        draw(overlay);
        assertEquals(View.GONE, timeBox.getVisibility());
    }
}
