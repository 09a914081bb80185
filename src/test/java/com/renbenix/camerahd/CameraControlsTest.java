/*
 * Drives the camera screen's controls and checks what each one changes: the camera parameters,
 * button icons, stored preferences and views. Each test starts a fresh app through AppStarter in
 * the mode index it passes to start, then acts through helpers. click waits out the double-click
 * guard, gesture sends touch sequences to the preview, and params reads the live camera's
 * parameters. Tests edit those parameters between steps to add torch, zoom or exposure-lock
 * support before using the control under test.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camerahd.fiction.main.ui.CameraS10SettingsActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Flash, front flash, switching, tap to focus, exposure lock, zoom, ratio and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CameraControlsTest {
    /**
     * The camera screen that start ended on; each test assigns it afresh through start.
     */
    private S10CamerahdActivity a;

    private void start(int mode) throws Exception {
        AppStarter.registerCameras();
        // Stored under the key the app reads for its last mode index, so the camera screen opens
        // in that mode; the video tests pass 3.
        prefs().edit().putInt("indicator_select_index_when_finish", mode).apply();
        a = (S10CamerahdActivity) new AppStarter().start();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Camera.Parameters params() {
        // Tests both read and write through this, and the later set calls rely on the camera
        // keeping those edits between calls.
        return a.cameraSession.camera.getParameters();
    }

    private void withTorch() {
        // Replaces the supported flash list so torch is offered; without this the camera lacks
        // torch, as the flash-skip test shows.
        shadowOf(params()).setSupportedFlashModes("off", "auto", "on", "torch");
    }

    private void click(int id) {
        // 600 ms of fake time first, so a click that follows another is not swallowed by the app's
        // double-click guard.
        idle(600);
        a.findViewById(id).performClick();
    }

    private int icon(int id) {
        // The resource id the icon's drawable was created from, so icons are compared by resource
        // rather than by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // All events of one gesture share the down time so the view reads them as one gesture; the
        // trailing 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the preview from (x, y) to (x, toY): a tap when toY is y. */
    private void gesture(float x, float y, float toY) {
        idle(600);
        long down = SystemClock.uptimeMillis();
        touch(a.glSurfaceView, down, MotionEvent.ACTION_DOWN, x, y);
        // A tap sends no move. A swipe sends one move to the midpoint, 150 ms after the down, then
        // lifts at toY.
        if (toY != y) {
            idle(150);
            touch(a.glSurfaceView, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
        }
        touch(a.glSurfaceView, down, MotionEvent.ACTION_UP, x, toY);
    }

    private Camera.Area focusArea() {
        // Fails unless the camera holds exactly one focus area.
        assertEquals(1, params().getFocusAreas().size());
        return params().getFocusAreas().get(0);
    }

    @Test
    public void fourFlashTapsWalkOffAutoOnTorchAndBack() throws Exception {
        start(0);
        withTorch();
        // The app's own map from "flash_" plus mode to icon resource, read by reflection, so the
        // expected icons come from the app itself.
        Map<?, ?> icons = ReflectionHelpers.callStaticMethod(S10CamerahdActivity.class, "getFlashIconMap");
        // Starting from off, each click must advance the parameters, the icon and the saved
        // preference together: off to auto, on, torch, then off again.
        for (String mode : new String[] {"auto", "on", "torch", "off"}) {
            click(R.id.flash_button);
            assertEquals(mode, params().getFlashMode());
            assertEquals(icons.get("flash_" + mode), icon(R.id.flash_button));
            assertEquals("flash_" + mode, prefs().getString("preference_flash", null));
        }
    }

    @Test
    public void flashSkipsAModeTheCameraLacksAndFoodModeKeepsItsOwn() throws Exception {
        start(0);
        // Robolectric's camera offers auto, on and off: torch is skipped.
        for (String mode : new String[] {"auto", "on", "off", "auto"}) {
            click(R.id.flash_button);
            assertEquals(mode, params().getFlashMode());
        }
        withTorch();
        // This switches to food mode, where the flash shows its own off icon and toggles only
        // between torch and off. Food mode keeps its state in a boolean preference.
        click(R.id.mode_menu_button);
        assertEquals(R.drawable.ic_food_flash_off, icon(R.id.flash_button));
        for (String mode : new String[] {"torch", "off"}) {
            click(R.id.flash_button);
            assertEquals(mode, params().getFlashMode());
            assertEquals(mode.equals("off") ? R.drawable.ic_food_flash_off : R.drawable.ic_food_flash_torch, icon(R.id.flash_button));
            assertEquals(mode.equals("torch"), prefs().getBoolean("preference_open_torch_in_food", false));
        }
        // The photo flash preference still holds the auto set by the last click before food mode;
        // the food-mode clicks never wrote it.
        assertEquals("flash_auto", prefs().getString("preference_flash", null));
    }

    @Test
    public void flashInVideoModeTogglesOffAndTorch() throws Exception {
        start(3);
        withTorch();
        // In video mode the flash goes straight from off to torch and back, and torch uses the
        // ordinary flash-on icon.
        click(R.id.flash_button);
        assertEquals("torch", params().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, icon(R.id.flash_button));
        click(R.id.flash_button);
        assertEquals("off", params().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, icon(R.id.flash_button));
    }

    @Test
    public void frontFlashWalksItsThreeStatesAndTheLedLightsTheScreen() throws Exception {
        start(0);
        // The front-flash control belongs to the front camera, so the test switches cameras first.
        click(R.id.switch_camera);
        // Each row gives the preference value, the icon and the front light view's visibility
        // after one more click; only the LED state shows the light view.
        Object[][] steps = {{"front_flash_on", R.drawable.ic_flash_on, View.GONE},
                {"front_led_on", R.drawable.ic_led_on, View.VISIBLE}, {"front_flash_off", R.drawable.ic_flash_off, View.GONE}};
        for (Object[] step : steps) {
            click(R.id.front_flash_button);
            assertEquals(step[0], prefs().getString("preference_front_flash", null));
            assertEquals(step[1], icon(R.id.front_flash_button));
            assertEquals(step[2], shown(R.id.front_light_view));
        }
    }

    @Test
    public void switchButtonAndVerticalSwipesChangeTheCamera() throws Exception {
        start(0);
        // Kept to check that it is released once the front camera replaces it.
        Camera back = a.cameraSession.camera;
        click(R.id.switch_camera);
        // The renderer and the session each keep their own record of which camera is active, and
        // both must agree after a switch.
        assertTrue(a.glRender.frontCamera);
        assertTrue(a.cameraSession.isFront());
        assertTrue(shadowOf(back).isReleased());
        // The front-flash box is shown once the front camera is active.
        assertEquals(View.VISIBLE, shown(R.id.front_flash_box));
        int h = a.glSurfaceView.getHeight();
        // A swipe up, from 70% to 30% of the preview height, selects the back camera from the
        // front. The downward swipe after it selects the front camera again.
        gesture(100, h * 0.7f, h * 0.3f);
        assertFalse(a.glRender.frontCamera);
        assertFalse(a.cameraSession.isFront());
        gesture(100, h * 0.3f, h * 0.7f);
        assertTrue(a.glRender.frontCamera);
        assertTrue(a.cameraSession.isFront());
    }

    @Test
    public void tapSetsTheClampedFocusAreaShowsTheFrameAndATapInsideItShoots() throws Exception {
        start(0);
        // Near the bottom-left corner of the preview: the back camera's (+1000, +1000) corner.
        float x = 10;
        // 10 px in from the bottom-left corner of the preview.
        float y = a.glSurfaceView.getHeight() - 10;
        gesture(x, y, y);
        // Camera coordinates run from -1000 to 1000 and are rotated from the screen's. Bottom-left
        // maps to (+1000, +1000), and the 100-wide box is shifted to end at the range's edge; its
        // weight is 1000.
        assertEquals(new Camera.Area(new Rect(900, 900, 1000, 1000), 1000), focusArea());
        // The tap also starts an autofocus run.
        assertTrue(shadowOf(a.cameraSession.camera).hasRequestedAutoFocus());
        View frame = a.findViewById(R.id.focus_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        int[] preview = new int[2];
        int[] box = new int[2];
        a.glSurfaceView.getLocationOnScreen(preview);
        frame.getLocationOnScreen(box);
        // The focus frame is centred on the tap, to within a pixel, in screen coordinates.
        assertEquals(preview[0] + x, box[0] + frame.getWidth() / 2f, 1f);
        assertEquals(preview[1] + y, box[1] + frame.getHeight() / 2f, 1f);
        View container = a.findViewById(R.id.preview_container);
        assertEquals(1f, container.getAlpha(), 0f);
        // A tap 5 px from the first lands inside the frame and counts as a shot, which drops the
        // preview container's alpha to 0.2.
        gesture(x + 5, y - 5, y - 5);
        assertEquals(0.2f, container.getAlpha(), 0.01f);
        assertEquals(0f, S10CamerahdActivity.focusShotRight, 0f);
    }

    @Test
    public void focusAreaIsAHundredWideBoxShiftedInsideTheCameraRange() throws Exception {
        start(0);
        int w = a.glSurfaceView.getWidth();
        int h = a.glSurfaceView.getHeight();
        // Taps at the centre, at the top-right corner 2 px in, and at the middle of the top edge.
        // Screen y maps to camera x from top -1000 to bottom +1000, and screen x to camera y from
        // left +1000 to right -1000. So the top-middle tap gives x -1000 to -900 and y -50 to 50.
        float[][] taps = {{w / 2f, h / 2f}, {w - 2f, 2f}, {w / 2f, 3f}};
        Rect[] areas = {new Rect(-50, -50, 50, 50), new Rect(-1000, -1000, -900, -900), new Rect(-1000, -50, -900, 50)};
        for (int i = 0; i < taps.length; i++) {
            gesture(taps[i][0], taps[i][1], taps[i][1]);
            assertEquals(new Camera.Area(areas[i], 1000), focusArea());
        }
        // An open popup takes the tap: it closes and the focus area stays.
        click(R.id.popup_button);
        gesture(w / 2f, h / 2f, h / 2f);
        // The tap only closed the popup.
        assertEquals(View.GONE, shown(R.id.popup_view));
        // The focus area is still the one set by the last tap before the popup opened.
        assertEquals(areas[2], focusArea().rect);
    }

    @Test
    public void exposureButtonLocksAndUnlocksAutoExposure() throws Exception {
        start(0);
        // Marks auto-exposure lock as supported in the camera parameters before the button is
        // used.
        params().set("auto-exposure-lock-supported", "true");
        click(R.id.exposure_button);
        assertTrue(params().getAutoExposureLock());
        assertEquals(R.drawable.exposure_locked, icon(R.id.exposure_button));
        TextView text = a.findViewById(R.id.text_toast);
        // Locking also puts the lock message in the on-screen toast text.
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(a.getString(R.string.exposure_lock), text.getText().toString());
        click(R.id.exposure_button);
        assertFalse(params().getAutoExposureLock());
        assertEquals(R.drawable.ic_exposure, icon(R.id.exposure_button));
    }

    @Test
    public void draggingUpOnTheShutterZoomsAndReleaseBringsTheControlsBack() throws Exception {
        start(0);
        params().set("zoom-supported", "true");
        params().set("max-zoom", "4");
        // Zoom indices 0 to 4 map to ratios 1.0x to 3.0x in 0.5x steps.
        params().set("zoom-ratios", "100,150,200,250,300");
        View shutter = a.findViewById(R.id.tpb);
        float x = shutter.getWidth() / 2f;
        // Half the drag range (three button heights) is half the zoom range.
        float y = shutter.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(shutter, down, MotionEvent.ACTION_DOWN, x, y);
        // Dragging up 1.5 button heights covers half the three-height range. That gives index 2 of
        // 4, ratio 200, shown as "x 2.0".
        touch(shutter, down, MotionEvent.ACTION_MOVE, x, y - 1.5f * shutter.getHeight());
        assertEquals(2, params().getZoom());
        assertEquals("x 2.0", ((TextView) a.findViewById(R.id.text_toast)).getText().toString());
        // While the drag is held, the shutter view and the zoom indicator are hidden.
        assertEquals(View.INVISIBLE, shown(R.id.shutter_view));
        assertEquals(View.INVISIBLE, shown(R.id.zoom_indicator));
        // Lifting the finger at the same spot ends the zoom drag, and both views come back.
        touch(shutter, down, MotionEvent.ACTION_UP, x, y - 1.5f * shutter.getHeight());
        assertEquals(View.VISIBLE, shown(R.id.shutter_view));
        assertEquals(View.VISIBLE, shown(R.id.zoom_indicator));
    }

    @Test
    public void ratioButtonInVideoModeTogglesFullScreenAndRelaysThePreview() throws Exception {
        start(3);
        View container = a.findViewById(R.id.preview_container);
        // The preview starts at 4:3 over the full width: 360dp at xhdpi is 720 px wide, so 960 px
        // high.
        int fourThree = container.getWidth() * 4 / 3;
        assertEquals(fourThree, container.getHeight());
        for (boolean fs : new boolean[] {true, false}) {
            click(R.id.ratio_button);
            assertEquals(fs, S10CamerahdActivity.isFullScreenRatio);
            assertEquals(fs ? R.drawable.ic_ratio_fs : R.drawable.ic_ratio_4x3, icon(R.id.ratio_button));
            // The preview frame for the mask is grabbed on the mode thread.
            for (int i = 0; i < 300 && shown(R.id.mask_view) != View.VISIBLE; i++) {
                // A real sleep lets the mode thread run, while idle drives the main looper; 300
                // rounds bound the wait.
                Thread.sleep(20);
                idle(20);
            }
            // Lets the relayout that follows the mask settle before the height is measured.
            idle(1000);
            // Full screen fills the decor view's height, and 4:3 returns to width times 4/3.
            assertEquals(fs ? a.getWindow().getDecorView().getHeight() : fourThree, container.getHeight());
            // The camera state records the chosen ratio under the key "fs" or "4x3".
            assertTrue(a.cameraState.hasAspectRatio(fs ? "fs" : "4x3"));
        }
    }

    @Test
    public void settingsOpenAndAGridChangeThereShowsInTheOverlayOnReturn() throws Exception {
        start(0);
        // The overlay is the container's second child, drawn over the GL preview at index 0.
        View overlay = ((ViewGroup) a.findViewById(R.id.preview_container)).getChildAt(1);
        // No grid is drawn by default.
        assertEquals(0, gridAlpha(overlay));
        click(R.id.settings_button);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraS10SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The camera screen is paused and later resumed by hand, as the system would do around the
        // settings screen.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        CameraS10SettingsActivity settings = Robolectric.buildActivity(CameraS10SettingsActivity.class, next).setup().get();
        ((ListPreference) settings.findPreference("preference_grid")).setValue("preference_grid_3x3");
        idle(100);
        // The change set in settings raises the app's picture-setting flag.
        assertTrue(S10CamerahdApplication.pictureSettingChanged);
        settings.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        idle(100);
        // Resuming clears the flag and applies the change, so the overlay now draws the grid.
        assertFalse(S10CamerahdApplication.pictureSettingChanged);
        assertTrue(gridAlpha(overlay) > 0);
    }

    /** How much the overlay paints where its left vertical grid line runs. */
    private static int gridAlpha(View overlay) {
        // Samples the pixel at a third of the width and the one to its left, since the line can
        // fall on either side of the rounded third, 10 px from the top.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        int x = overlay.getWidth() / 3;
        return Color.alpha(bitmap.getPixel(x - 1, 10)) + Color.alpha(bitmap.getPixel(x, 10));
    }
}
