/*
 * Robolectric tests that drive the camera activity with simulated touches and clicks, then check
 * which views show, which mode index is current and whether the mode-switch locks are released.
 * Each test calls start() first, acts through drag or swipe on the preview surface or performClick
 * on controls, and advances the paused main looper with idle or finishSwitch. Mode state is read
 * from static fields of ModeChecker and S10CamerahdApplication, so it is only checked after the
 * looper has run the posted work. assertMode bundles the view visibilities expected for each of
 * the six mode indices.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.sticker.StickerView;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The mode switch, pro mode, the more menu, popup, panel, sticker bars, touch blocker and view reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ModesPanelsTest {
    /**
     * Reassigned when a test builds a fresh activity, so v() then looks up views in the new
     * instance.
     */
    private S10CamerahdActivity a;

    /**
     * Must run before any other helper, because v(), swipe() and the assertions all dereference a.
     */
    private void start() throws Exception {
        AppStarter.registerCameras();
        a = (S10CamerahdActivity) new AppStarter().start();
    }

    private static void idle(long ms) {
        // Robolectric's paused main looper leaves posted and delayed runnables pending until
        // simulated time is advanced; this moves the clock only and never waits for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /** A finger drawn across the view from x to x + dx in the time given. */
    private static void drag(View view, float x, float y, float dx, long millis) {
        // Both events share the down time t, and the up event is stamped t + millis, so speed is
        // dx / millis: 300 px in 600 ms is a slow drag, 300 px in 50 ms a fling. No move events
        // are sent, so only the two end points count.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private void swipe(float dx) {
        // Left swipes start at x 500 and right ones at 200, so a 300 px swipe ends at 200 or 500
        // and stays on the surface; 600 ms keeps it a slow drag rather than a fling.
        drag(a.glSurfaceView, dx < 0 ? 500 : 200, 500, dx, 600);
    }

    /**
     * Waits for a mode switch to end: modeHandler grabs the frame on its thread (it waits up to
     * 300 ms for the GL thread), then the main looper shows the mask, lays out and unlocks. True
     * when the mask showed meanwhile.
     */
    private boolean finishSwitch() throws InterruptedException {
        View mask = v(R.id.mask_view);
        boolean masked = false;
        // Each pass sleeps 5 ms of real time so the modeHandler thread can progress, then runs 20
        // ms of looper time; 1000 passes cap the wait at about 5 s of sleeping.
        for (int i = 0; i < 1000 && (ModeChecker.isUILocked || ModeChecker.isvbLocked || mask.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(5);
            idle(20);
            // The mask is hidden again by the end, so any pass that saw it visible is recorded
            // here.
            masked |= mask.getVisibility() == View.VISIBLE;
        }
        // If the loop ran out, the test fails here on the locks rather than later on a misleading
        // view state.
        assertFalse("locks released", ModeChecker.isUILocked || ModeChecker.isvbLocked);
        return masked;
    }

    private void assertMode(int index) {
        // Names are indexed by mode. For example, index 4 expects recording enabled, the record
        // indicator and zoom lens layout shown, the video controls and settings panel hidden, and
        // videoProMode set.
        String[] names = {"Photo", "Pro", "Square", "Video", "Video Pro", "Slow-mo"};
        assertEquals(index, ModeChecker.getCurrentIndex());
        assertEquals(names[index], ((TextView) v(R.id.mode_label)).getText().toString());
        assertEquals(View.GONE, v(R.id.mask_view).getVisibility());
        assertTrue(v(R.id.indicator_view).isShown());
        assertEquals(index >= 3, S10CamerahdApplication.recordEnabled);
        assertEquals(index == 3, v(R.id.video_controls_view).isShown());
        assertEquals(index == 1, v(R.id.pro_button).isShown());
        assertEquals(index >= 2, v(R.id.zoom_lens_layout).isShown());
        assertEquals(index >= 4, v(R.id.record_indicator).isShown());
        assertEquals(index < 4, v(R.id.settings_panel).isShown());
        assertEquals(index == 4, S10CamerahdApplication.videoProMode);
        assertEquals(index == 5, S10CamerahdApplication.slowMotionMode);
    }

    /** With auto scroll on, the strip's listener (ModeIndexListener, SelectModeRunnable) lays the mode out and no mask shows. */
    @Test
    public void autoScrollLaysModesOutThroughTheStripListener() throws Exception {
        start();
        // Set before the swipe, so the switch takes the auto-scroll path.
        ModeChecker.autoScrollEnabled = true;
        swipe(-300);
        // Without the mask, finishSwitch returns false; with it, the test fails here.
        assertFalse("no mask", finishSwitch());
        assertMode(1);
        // Only the resulting mode is checked; whether a mask showed on this second switch is not
        // asserted.
        swipe(-300);
        finishSwitch();
        assertMode(2);
    }

    @Test
    public void swipesWalkTheModesBehindTheBlurredMask() throws Exception {
        start();
        assertMode(0);
        ImageView blur = (ImageView) v(R.id.iv_blur_mask);
        // One left swipe per step walks indices 1 through 5 in order.
        for (int index = 1; index <= 5; index++) {
            // The previous drawable is kept so every switch must install a new blurred frame.
            Object before = blur.getDrawable();
            swipe(-300);
            // Both locks must be set by the swipe itself, before any looper time passes.
            assertTrue(ModeChecker.isUILocked && ModeChecker.isvbLocked);
            assertTrue("mask shown", finishSwitch());
            assertNotSame(before, blur.getDrawable());
            // The blurred frame must be narrower than the preview bitmap, so it is a scaled-down
            // copy.
            assertTrue(((BitmapDrawable) blur.getDrawable()).getBitmap().getWidth() < a.previewBitmap.getWidth());
            assertMode(index);
        }
        // slow motion previews at the camera's fastest frame rate
        List<int[]> ranges = a.cameraSession.camera.getParameters().getSupportedPreviewFpsRange();
        int[] fps = new int[2];
        a.cameraSession.camera.getParameters().getPreviewFpsRange(fps);
        // The last entry of the supported range list is the one expected to be in use.
        assertArrayEquals(ranges.get(ranges.size() - 1), fps);
        // A right swipe from index 5 steps back to 4.
        swipe(300);
        assertTrue(finishSwitch());
        assertMode(4);
    }

    @Test
    public void modeIndexStaysWithinBoundsAndStaysWhileEffectPanelShows() throws Exception {
        start();
        // A right swipe at the first mode, then a right fling, must both leave the index at 0 with
        // no lock taken.
        swipe(300);
        drag(a.glSurfaceView, 200, 500, 300, 50);
        assertEquals(0, ModeChecker.getCurrentIndex());
        assertFalse(ModeChecker.isUILocked);
        // Opens the filter panel; a left swipe is then ignored while it shows.
        v(R.id.toolbar_icon).performClick();
        assertTrue(v(R.id.filter_panel).isShown());
        swipe(-300);
        assertEquals(0, ModeChecker.getCurrentIndex());
        assertFalse(ModeChecker.isUILocked);

        // commit() writes synchronously, so the activity built next reads index 5 at startup.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("indicator_select_index_when_finish", 5).commit();
        // Built directly rather than through start(); a now points at the new activity.
        a = Robolectric.buildActivity(S10CamerahdActivity.class).setup().get();
        assertEquals(5, ModeChecker.getCurrentIndex());
        // A left swipe and then a left fling at the last mode both leave it at 5.
        swipe(-300);
        drag(a.glSurfaceView, 500, 500, -300, 50);
        assertEquals(5, ModeChecker.getCurrentIndex());
        assertFalse(ModeChecker.isUILocked);
    }

    @Test
    public void flingAndStripTapSwitchModesToo() throws Exception {
        start();
        // A 300 px drag in 50 ms, a fling rather than a slow swipe, also switches the mode.
        drag(a.glSurfaceView, 500, 500, -300, 50);
        assertTrue(finishSwitch());
        assertMode(1);
        // a tap on the label right of the centre ("Square") selects the next mode
        View strip = v(R.id.indicator_view);
        // Zero dx puts the down and up events on the same point, so the strip sees a tap 110 px
        // right of its centre.
        drag(strip, strip.getWidth() / 2f + 110, strip.getHeight() / 2f, 0, 50);
        assertTrue(finishSwitch());
        assertMode(2);
        // not while the effect panel shows
        v(R.id.toolbar_icon).performClick();
        drag(strip, strip.getWidth() / 2f + 110, strip.getHeight() / 2f, 0, 50);
        // A fixed idle is used here instead of finishSwitch, since no switch should start.
        idle(300);
        assertEquals(2, ModeChecker.getCurrentIndex());
        assertFalse(ModeChecker.isUILocked);
    }

    @Test
    public void proButtonOpensProPanelInProMode() throws Exception {
        start();
        swipe(-300);
        // Pro is index 1, the only mode where the pro button shows.
        finishSwitch();
        View proMode = v(R.id.pro_mode);
        assertEquals(View.GONE, proMode.getVisibility());
        assertTrue(v(R.id.pro_button).isShown());
        v(R.id.pro_button).performClick();
        // 600 ms lets the panel's show animation reach its end, so alpha 1 and translation 0 are
        // final values.
        idle(600);
        assertTrue(proMode.isShown());
        assertEquals(1f, proMode.getAlpha(), 0f);
        assertEquals(0f, v(R.id.pro_panel).getTranslationY(), 0f);
        assertEquals(View.GONE, v(R.id.pro_hint).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.mode_label).getVisibility());
        assertTrue(v(R.id.pro_settings_bar).isShown());
        // leaving pro brings back the filter button and the flash that the panel hid
        swipe(300);
        assertTrue(finishSwitch());
        assertShown(true, R.id.toolbar_icon, R.id.flash_button);
    }

    @Test
    public void proButtonFirstClosesSettingsThenServesNightMode() throws Exception {
        // Saved before start() through the application context, since no activity exists yet; the
        // activity then opens in Pro mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("indicator_select_index_when_finish", 1).commit();
        start();
        View pro = v(R.id.pro_button);
        // With the settings panel open, the first pro click only closes it and pro_mode stays
        // gone.
        v(R.id.pro_settings_button).performClick();
        assertTrue(v(R.id.pro_settings_panel).isShown());
        pro.performClick();
        assertEquals(View.GONE, v(R.id.pro_settings_panel).getVisibility());
        assertEquals(View.GONE, v(R.id.pro_mode).getVisibility());
        // night on in the options panel: the pro button toggles the night view instead
        v(R.id.panel_button).performClick();
        optionToggle(R.string.option_night).performClick();
        // Index 12 of settingValues holds the night option's value.
        assertEquals("night_on", a.settingValues.get(12));
        pro.performClick();
        assertFalse(v(R.id.panel_container).isShown());
        assertTrue(v(R.id.night_view).isShown());
        assertEquals(View.GONE, v(R.id.pro_mode).getVisibility());
        // the more menu hides the night view before it opens
        v(R.id.more_button).performClick();
        // Lets the posted work of the more button run before the night view is checked.
        idle(10);
        assertFalse(v(R.id.night_view).isShown());
    }

    /** The toggle of the options panel named so. */
    private View optionToggle(int name) {
        // The options list is the first child of panel_container. Every child is cast to TextView
        // and matched by its text, so any child that is not a TextView makes the cast fail.
        ViewGroup options = (ViewGroup) ((ViewGroup) v(R.id.panel_container)).getChildAt(0);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(a.getString(name))) {
                return options.getChildAt(i);
            }
        }
        // A missing toggle fails the test with the label it was looking for.
        throw new AssertionError("no toggle " + a.getString(name));
    }

    @Test
    public void moreMenuOpensAndCloses() throws Exception {
        start();
        View more = v(R.id.more_button);
        more.performClick();
        // Opening needs 10 ms of looper time before rl_more shows, while closing is checked at
        // once.
        idle(10);
        assertTrue(v(R.id.rl_more).isShown());
        assertTrue(more.isSelected());
        more.performClick();
        assertFalse(v(R.id.rl_more).isShown());
        assertFalse(more.isSelected());
        more.performClick();
        idle(10);
        // Picking a collage layout also closes the menu and clears the button's selected state.
        v(R.id.collage_2).performClick();
        assertFalse(v(R.id.rl_more).isShown());
        assertFalse(more.isSelected());
    }

    @Test
    public void popupAndPanelOpenCloseAndCloseEachOther() throws Exception {
        start();
        View popup = v(R.id.popup_view);
        View panel = v(R.id.panel_container);
        View panelButton = v(R.id.panel_button);
        // Looked up before the panel opens; the toggle exists in panel_container while it is
        // hidden.
        View hdr = optionToggle(R.string.option_hdr);
        v(R.id.popup_button).performClick();
        assertTrue(popup.isShown());
        // Set directly, bypassing the panel, so the HDR toggle only reflects it once the panel
        // refreshes.
        a.settingValues.set(1, "hdr_on");
        panelButton.performClick();
        assertTrue(panel.isShown());
        assertTrue(panelButton.isSelected());
        assertFalse(popup.isShown());
        // At 99 ms the toggle is still unselected and at 100 ms it is selected, so the refresh is
        // a single delayed step at exactly 100 ms.
        idle(99);
        assertFalse(hdr.isSelected());
        idle(1);
        assertTrue("panel refreshed 100 ms after opening", hdr.isSelected());
        v(R.id.popup_button).performClick();
        assertTrue(popup.isShown());
        assertFalse(panel.isShown());
        v(R.id.popup_button).performClick();
        assertFalse(popup.isShown());
        idle(500);
        panelButton.performClick();
        assertTrue(panel.isShown());
        idle(500);
        panelButton.performClick();
        assertFalse(panel.isShown());
        assertFalse(panelButton.isSelected());
    }

    @Test
    public void stickerBarsSwapInPlaceStickersAndGoBack() throws Exception {
        start();
        // The main controls and the sticker controls trade places; after going back only the two
        // sticker bars are checked, not sticker_view.
        int[] main = {R.id.main_top_layout, R.id.main_bottom_layout, R.id.indicator_layout, R.id.floating_camera};
        int[] bars = {R.id.sticker_top_layout, R.id.sticker_bottom_layout, R.id.sticker_view};
        v(R.id.sticker_button).performClick();
        assertShown(false, main);
        assertShown(true, bars);
        v(R.id.sticker_1).performClick();
        // One tap on sticker_1 puts exactly one item in the sticker view's bank.
        assertEquals(1, ((StickerView) v(R.id.sticker_view)).getBank().size());
        assertTrue(a.isStickerEnabled());
        v(R.id.sticker_back).performClick();
        assertShown(true, main);
        assertShown(false, R.id.sticker_top_layout, R.id.sticker_bottom_layout);
    }

    private void assertShown(boolean shown, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failure names the view.
            assertEquals(a.getResources().getResourceEntryName(id), shown, v(id).isShown());
        }
    }

    @Test
    public void loadingViewSwallowsTouchesAndViewsComeBackAfterCapture() throws Exception {
        start();
        View loading = v(R.id.loading_view);
        View root = a.getWindow().getDecorView();
        int[] at = new int[2];
        // as while a photo is saved
        a.setProcessing(true);
        idle(10);
        assertTrue(loading.isShown());
        // The spinner's centre in window coordinates; dispatching on the decor view sends the
        // touch through normal hit testing, as a real finger would.
        loading.getLocationInWindow(at);
        float x = at[0] + loading.getWidth() / 2f;
        float y = at[1] + loading.getHeight() / 2f;
        // a swipe starting on the spinner does not reach the preview
        drag(root, x, y, -300, 600);
        // The swipe neither changed the mode nor took a lock, so it never reached the preview.
        assertEquals(0, ModeChecker.getCurrentIndex());
        assertFalse(ModeChecker.isUILocked);

        // Hidden by hand so the test can prove the two calls below bring every one of them back.
        int[] hidden = {R.id.shutter_image, R.id.shutter_view, R.id.zoom_indicator, R.id.settings_panel, R.id.indicator_layout};
        for (int id : hidden) {
            v(id).setVisibility(View.INVISIBLE);
        }
        a.setProcessing(false);
        a.onHdrCaptureFinished();
        idle(10);
        assertFalse(loading.isShown());
        assertShown(true, hidden);
        // without the spinner the same swipe switches the mode
        drag(root, x, y, -300, 600);
        // The same coordinates now reach the preview and switch to index 1 behind the mask.
        assertTrue(finishSwitch());
        assertEquals(1, ModeChecker.getCurrentIndex());
    }
}
