/*
 * Checks GLRender's effect chain and the filter panel that edits it, on a camera screen started
 * fresh before each test. effectChain holds a pass-through BaseFilter first, then one filter per
 * tag after "none" in filterTags. assertChain compares the two lists, reading private fields with
 * get. The Gpu shadow records live GL objects, so a test can see what a capture creates and frees.
 * click and key idle the main looper so posted work runs before the checks.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.renbenix.camerahd.fiction.main.filter.base.*;
import com.renbenix.camerahd.fiction.main.filter.beauty.*;
import com.renbenix.camerahd.fiction.main.filter.gpu.effect.VignetteFilter;
import com.renbenix.camerahd.fiction.main.filter.helper.*;
import com.renbenix.camerahd.fiction.main.filter.lookup.LookupFilter;
import com.renbenix.camerahd.fiction.main.filter.tiltshift.*;
import com.renbenix.camerahd.fiction.main.filter.whitebalance.WhiteBalanceFilter;
import com.renbenix.camerahd.fiction.main.glessential.GLRender;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** GLRender's filter chain, the filter panel, the random filter and hold to compare. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FiltersTest {
    /**
     * Display names, as FilterNames gives them, of the filters locked behind purchase; used to
     * tell premium picks from free ones.
     */
    static final List<String> PREMIUM = Arrays.asList("Nostalgia", "Pink", "Oslo", "Rococo", "Rise", "Rosy",
            "Romance", "Skin Whiten", "Sweets", "Sakura");
    S10CamerahdActivity a;
    GLRender r;

    /** Keeps the textures, framebuffers and programs made and not yet deleted, as a GPU holds them. */
    @Implements(GLES20.class)
    public static class Gpu extends ShadowGLES20 {
        /**
         * Entries such as "texture " plus an id: added on generate, removed on delete, so what
         * remains is still held.
         */
        static final Set<String> held = new HashSet<>();

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset) {
            ShadowGLES20.glGenTextures(n, ids, offset);
            // Only the first id of each call is recorded.
            held.add("texture " + ids[offset]);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] ids, int offset) {
            // Deletion is only recorded and not passed on to ShadowGLES20.
            held.remove("texture " + ids[offset]);
        }

        @Implementation
        protected static void glGenFramebuffers(int n, int[] ids, int offset) {
            ShadowGLES20.glGenFramebuffers(n, ids, offset);
            held.add("framebuffer " + ids[offset]);
        }

        @Implementation
        protected static void glDeleteFramebuffers(int n, int[] ids, int offset) {
            held.remove("framebuffer " + ids[offset]);
        }

        @Implementation
        protected static int glCreateProgram() {
            int program = ShadowGLES20.glCreateProgram();
            held.add("program " + program);
            return program;
        }

        @Implementation
        protected static void glDeleteProgram(int program) {
            held.remove("program " + program);
        }
    }

    @Before
    public void start() throws Exception {
        // A fresh app and camera screen before every test, so the chain starts empty apart from
        // the pass-through.
        AppStarter.registerCameras();
        a = (S10CamerahdActivity) new AppStarter().start();
        r = a.glRender;
    }

    @Test
    public void effectTogglesAndWhitenBarChangeTheChain() throws Exception {
        click(R.id.vignette_toggle);
        click(R.id.tilt_shift_toggle);
        click(R.id.line_tilt_shift_toggle); // shares the tilt-shift slot: swaps radial for linear
        // One step right sets whiten to level 1 of 50 and adds the white balance filter.
        key(R.id.whiten_seek, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The vignette tag ends in a space, as the app stores it.
        assertChain("group_vignette ,group_tilt_shift,group_white_balance",
                VignetteFilter.class, LinearTiltShiftFilter.class, WhiteBalanceFilter.class);
        // Index 3, since index 0 of the chain is the pass-through.
        assertEquals(1 / 50f, ((WhiteBalanceFilter) chain(r.effectChain).get(3)).level, 1e-5);
        click(R.id.vignette_toggle);
        // Whiten back at 0 removes the white balance filter, and the vignette click before this
        // removed the vignette.
        key(R.id.whiten_seek, KeyEvent.KEYCODE_DPAD_LEFT);
        assertChain("group_tilt_shift", LinearTiltShiftFilter.class);
    }

    @Test
    public void tagsAndChainStayInStepThroughAddsSwapsAndRemovals() throws Exception {
        r.setFilterType(FilterType.FRESH); // adds
        r.setBeautyLevel(a, 3);
        r.setEffectLevel(2);
        r.setVignetteEnabled(true);
        assertChain("group_filter,group_beauty,group_tone,group_vignette ",
                LookupFilter.class, BeautyFilterLevel3.class, ToneFilter.class, VignetteFilter.class);
        assertInChain(FilterType.FRESH);
        r.setFilterType(FilterType.MOCHA); // swaps keep their slot
        assertInChain(FilterType.MOCHA); // and filterPath, which processCapture reads, follows
        r.setBeautyLevel(a, 5);
        r.setEffectLevel(5);
        r.setVignetteEnabled(true);
        r.setLutFilter("filter/oslo.png", FilterType.OSLO);
        r.setFilterType(null); // ignored
        assertChain("group_filter,group_beauty,group_tone,group_vignette ",
                LookupFilter.class, BeautyFilterLevel5.class, ToneFilter.class, VignetteFilter.class);
        assertInChain(FilterType.OSLO);
        // Effect level 5 sets the tone filter's intensity to 0.6.
        assertEquals(0.6f, ((ToneFilter) chain(r.effectChain).get(3)).intensity, 1e-5);
        r.setFilterType(FilterType.NONE); // removals: the later filters move up with their tags
        r.setEffectLevel(0);
        assertChain("group_beauty,group_vignette ", BeautyFilterLevel5.class, VignetteFilter.class);
        r.setVignetteEnabled(false);
        r.setVignetteEnabled(false); // nothing left to remove
        r.setBeautyLevel(a, 0);
        assertChain("");
        r.setFaceMode(2); // no tracker yet: nothing happens
        r.startRenderer();
        r.setFaceMode(2);
        assertEquals(2, get(r.cameraRenderer, "maxFaces"));
        assertChain("");
    }

    @Test
    @Config(shadows = Gpu.class)
    public void rendererCallsInitAndDrawTheWholeChain() throws Exception {
        r.setFilterType(FilterType.FRESH);
        // Called directly as the GL thread would, with a 720 by 960 surface.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 720, 960);
        // Index 1 holds FRESH's lookup filter, kept to check that it is torn down once MOCHA
        // replaces it.
        Object replaced = chain(r.effectChain).get(1);
        r.setFilterType(FilterType.MOCHA);
        r.setBeautyLevel(a, 2);
        r.setVignetteEnabled(true);
        boolean[] ran = {false};
        // Queued for the next frame; it runs only if onDrawFrame gets through its whole body.
        r.postRunnable(() -> ran[0] = true);
        r.onDrawFrame(null);
        assertTrue("the frame ran to its end", ran[0]);
        for (Object f : chain(r.effectChain)) {
            assertEquals(true, get(f, "initialized"));
            assertEquals(720, get(f, "outputWidth"));
        }
        assertEquals("a swapped-out filter is destroyed at the next draw", false, get(replaced, "initialized"));
        // Snapshot taken before the capture, so any object the capture leaves on the GPU shows up
        // as a difference.
        Set<String> held = new HashSet<>(Gpu.held);
        r.processCapture(null, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), null);
        assertEquals("every table was found, the capture's too", 0, ShadowLog.getLogsForTag("LookupFilter").size());
        assertEquals("the capture frees what it made on the GPU", held, Gpu.held);
    }

    @Test
    public void filterPanelListsChoosesAndSlidesAway() throws Exception {
        click(R.id.toolbar_icon);
        shows(R.id.filter_panel, View.VISIBLE);
        ListView list = picker();
        // NONE plus the 94 colour filters.
        assertEquals(95, list.getAdapter().getCount()); // NONE and the 94 colour filters
        for (int i = 0; i < 95; i++) {
            // Items follow FilterType's declaration order, so a list position equals a type's
            // ordinal.
            assertEquals(FilterNames.getName(FilterType.values()[i]), itemText(list, i).getText().toString());
        }
        choose(FilterType.FRESH);
        assertInChain(FilterType.FRESH);
        assertToast("Fresh");
        choose(FilterType.NOSTALGIA); // premium and not bought: the screen says so
        assertInChain(FilterType.FRESH);
        assertToast(a.getString(R.string.premium_filter));
        shows(R.id.compare_button, View.VISIBLE);
        View listLayout = view(R.id.filter_list_layout);
        // The list's height is the distance it slides when closed.
        float h = listLayout.getHeight();
        assertTrue(h > 0);
        click(R.id.filter_close);
        // 400 ms lets the slide animation finish.
        idle(400);
        assertSlidAway(h);
        click(R.id.filter_entry);
        idle(400);
        assertEquals(0f, listLayout.getTranslationY(), 0.5f);
        shows(R.id.beauty_seek, View.VISIBLE);
        // A touch on the preview closes the list too.
        a.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        idle(400);
        assertSlidAway(h);
    }

    @Test
    public void panelCloseButtonsCloseAndSettleTheCompareButton() throws Exception {
        click(R.id.toolbar_icon);
        choose(FilterType.FRESH);
        click(R.id.filter_panel_close);
        shows(R.id.filter_panel, View.INVISIBLE);
        shows(R.id.effect_toolbar, View.GONE);
        shows(R.id.compare_button, View.VISIBLE);
        click(R.id.toolbar_icon);
        choose(FilterType.NONE);
        click(R.id.toolbar_close);
        shows(R.id.filter_panel, View.INVISIBLE);
        shows(R.id.filter_icon, View.INVISIBLE);
        shows(R.id.compare_button, View.INVISIBLE);
        click(R.id.random_filter_button); // whatever it picks, closing the panel selects the first item again
        click(R.id.filter_panel_close);
        // The first item shows the selected-item colour after closing.
        assertEquals(0xFFF7B735, itemText(picker(), 0).getCurrentTextColor());
    }

    @Test
    public void beautyBarSetsTheBeautyLevel() throws Exception {
        click(R.id.toolbar_icon);
        key(R.id.beauty_seek, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(R.id.beauty_seek, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertChain("group_beauty", BeautyFilterLevel2.class);
        click(R.id.filter_panel_close);
        shows(R.id.compare_button, View.VISIBLE); // an effect in use keeps compare
        key(R.id.beauty_seek, KeyEvent.KEYCODE_DPAD_LEFT);
        key(R.id.beauty_seek, KeyEvent.KEYCODE_DPAD_LEFT);
        assertChain("");
    }

    @Test
    public void randomFilterWithholdsPremiumUnlessPaid() throws Exception {
        // Counts show_prime_view broadcasts sent through the local broadcast manager.
        int[] prime = {0};
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prime[0]++;
            }
        }, new IntentFilter("show_prime_view"));
        boolean sawPrime = false, sawApplied = false;
        // Up to 300 random picks, until both a refused premium pick and an applied free pick have
        // been seen.
        for (int i = 0; i < 300 && !(sawPrime && sawApplied); i++) {
            int before = prime[0];
            FilterType type = r.filterType;
            String tags = r.filterTags.toString();
            click(R.id.random_filter_button);
            // A broadcast means a premium pick was refused, so the filter and tags must be
            // unchanged.
            if (prime[0] > before) {
                sawPrime = true;
                assertSame(type, r.filterType);
                assertEquals(tags, r.filterTags.toString());
            } else {
                sawApplied = true;
                assertFalse(premium());
                assertRandomApplied();
            }
        }
        assertTrue(sawPrime && sawApplied);
        // With ads removed, premium picks apply without a broadcast; the loop runs until one
        // lands.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("is_remove_ad", true).commit();
        int before = prime[0];
        for (int i = 0; i < 300 && !premium(); i++) {
            click(R.id.random_filter_button);
            assertRandomApplied();
        }
        assertTrue(premium());
        assertEquals(before, prime[0]);
    }

    @Test
    public void holdingCompareShowsThePreviewWithoutEffects() throws Exception {
        click(R.id.toolbar_icon);
        choose(FilterType.FRESH);
        View compare = view(R.id.compare_button);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While held, the base chain's second slot is a plain BaseFilter in place of the effect
        // chain.
        Object held = chain(r.baseChain).get(1);
        assertNotSame(r.effectChain, held);
        assertEquals(BaseFilter.class, held.getClass());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing restores effectChain and leaves the chosen filter in it.
        assertSame(r.effectChain, chain(r.baseChain).get(1));
        assertInChain(FilterType.FRESH);
    }

    boolean premium() {
        return PREMIUM.contains(FilterNames.getName(r.filterType));
    }

    void assertRandomApplied() throws Exception {
        assertInChain(r.filterType);
        assertToast(FilterNames.getName(r.filterType));
        assertEquals(r.filterType.ordinal(), picker().getCheckedItemPosition());
    }

    /** The type's table is in the filter slot (none for NONE) and is the one a capture uses. */
    void assertInChain(FilterType type) throws Exception {
        // NONE must have no filter tag. Any other type's lookup filter sits at its tag's index and
        // carries that type's table path, and filterPath must match as well.
        int slot = r.filterTags.indexOf("group_filter");
        assertEquals(type == FilterType.NONE, slot < 0);
        if (slot >= 0) {
            assertEquals(FilterTypeHelper.getLutPath(type), get(chain(r.effectChain).get(slot), "lutPath"));
        }
        assertEquals(FilterTypeHelper.getLutPath(type), get(r, "filterPath"));
    }

    /** effectChain is the pass-through tagged "none", then these tags, each with its filter. */
    void assertChain(String tags, Class<?>... kinds) throws Exception {
        // The "none" tag always leads, so an empty tag list compares as "none" alone.
        assertEquals("none" + (tags.isEmpty() ? "" : "," + tags), String.join(",", r.filterTags));
        List<?> filters = chain(r.effectChain);
        assertEquals(kinds.length + 1, filters.size());
        assertEquals(BaseFilter.class, filters.get(0).getClass());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], filters.get(i + 1).getClass());
        }
    }

    void assertToast(String name) {
        shows(R.id.text_toast, View.VISIBLE);
        assertEquals(name, ((TextView) view(R.id.text_toast)).getText().toString());
    }

    void assertSlidAway(float h) {
        assertEquals(h, view(R.id.filter_list_layout).getTranslationY(), 0.5f);
        shows(R.id.beauty_seek, View.GONE);
        shows(R.id.filter_close, View.INVISIBLE);
        shows(R.id.filter_entry, View.VISIBLE);
    }

    void choose(FilterType type) {
        ListView list = picker();
        int p = type.ordinal();
        // Position and row id are both the ordinal.
        list.performItemClick(itemText(list, p), p, p);
        // Runs tasks the click posted before the checks.
        idle(0);
    }

    ListView picker() {
        return (ListView) ((ViewGroup) view(R.id.filter_list_container)).getChildAt(0);
    }

    static TextView itemText(ListView list, int position) {
        // Builds a new item view from the adapter on each call, so it reflects the adapter's
        // current state.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    void shows(int id, int visibility) {
        assertEquals(visibility, view(id).getVisibility());
    }

    View view(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        idle(600); // past DoubleClickGuard's 500 ms
        view(id).performClick();
        idle(0);
    }

    void key(int id, int code) {
        view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<?> chain(FilterGroup group) throws Exception {
        return (List<?>) get(group, "filters");
    }

    static Object get(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        // Walks up from the runtime class to the first class that declares the field, so fields
        // declared in a superclass are reached.
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            c = c.getSuperclass();
        }
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
