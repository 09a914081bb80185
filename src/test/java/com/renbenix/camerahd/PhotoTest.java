/*
 * Robolectric tests that take photos by each trigger the screen offers (shutter, floating button,
 * touch and focus shot, self-timer, long press, collage, image-capture intent) and check the
 * pictures saved in DCIM/Camera. cameraGives wraps the camera session's photo and burst callbacks
 * so the app's own handlers receive JPEGs encoded from bitmaps the test chooses. saved() then
 * polls the folder, idling the main looper, until the expected number of files decode. Paths that
 * save the rendered frame install the Gpu shadow, and the test calls onSurfaceChanged and
 * onDrawFrame itself. Pixel checks use near(), which allows a summed RGB difference below 40 for
 * JPEG error.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import com.renbenix.camerahd.fiction.main.glessential.GLRender;
import com.renbenix.camerahd.fiction.main.hdr.*;
import com.renbenix.camerahd.fiction.main.sticker.*;
import com.renbenix.camerahd.fiction.main.ui.*;
import java.io.*;
import java.nio.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/** Each way of taking a photo ends in a saved picture that the camera screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PhotoTest {
    /**
     * Far enough apart for near() to tell them apart: |220-90| + |30-90| + |30-90| = 250, well
     * above 40.
     */
    static final int GREY = Color.rgb(90, 90, 90), RED = Color.rgb(220, 30, 30);
    /**
     * Taken from the application context so tests can write preferences before the activity
     * exists.
     */
    final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * The folder that saved() and files() inspect.
     */
    final File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    S10CamerahdActivity a;

    /** Stands for the GPU: the rendered frame read back is coloured in one corner, grey elsewhere. */
    @Implements(GLES20.class)
    public static class Gpu extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
            // Row-major index: pixels in the first quarter of columns and the first quarter of
            // rows get the colour, the rest grey; for 300 x 400, that is x < 75 and y < 100.
            // put(i, value) writes by absolute index and leaves the buffer position unchanged.
            for (int i = 0; i < w * h; i++) {
                ((IntBuffer) pixels).put(i, i % w < w / 4 && i / w < h / 4 ? 0xFF1E1EDC : 0xFF5A5A5A);
            }
        }
    }

    /**
     * Registers cameras without starting the activity, for tests that build it themselves.
     */
    void phone() {
        AppStarter.registerCameras();
    }

    void start() throws Exception {
        phone();
        a = (S10CamerahdActivity) new AppStarter().start();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A lit scene: a grey ramp whose brightness is multiplied by gain (clipped at white). */
    static Bitmap scene(float gain) {
        // Starts from a blank bitmap whose every pixel is then overwritten, column by column.
        Bitmap b = solid(64, 48, 0);
        for (int x = 0; x < 64; x++) {
            // 160 * x / 64 is integer division before the gain applies. At gain 1, x = 0 gives 40
            // and x = 63 gives 40 + 157 = 197; at gain 2 every column from x = 16 on clips to 255.
            int v = Math.min(255, Math.round(gain * (40 + 160 * x / 64)));
            for (int y = 0; y < 48; y++) {
                b.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return b;
    }

    static int mean(Bitmap b) {
        int sum = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            // Only the green channel of the middle row is summed; scene() columns are uniform, so
            // that row stands for the whole image.
            sum += Color.green(b.getPixel(x, b.getHeight() / 2));
        }
        // Integer division truncates the average.
        return sum / b.getWidth();
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 of 100.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Robolectric's camera hands over empty bytes: this camera hands the app's callbacks these JPEGs instead. */
    void cameraGives(Bitmap... shots) {
        // The app's callbacks are captured first so the wrappers forward the test's JPEGs to the
        // real handlers.
        GLRender.PhotoCallback photo = a.cameraSession.photoCallback;
        GLRender.BurstCallback burst = a.cameraSession.burstCallback;
        a.cameraSession.photoCallback = new GLRender.PhotoCallback() {
            public void onPreviewCapture() {
                photo.onPreviewCapture();
            }

            public void onPictureTaken(byte[] empty) {
                // A single photo always receives the first shot, whatever bytes the camera passed.
                photo.onPictureTaken(jpeg(shots[0]));
            }
        };
        // A burst receives every shot, encoded in the order given; the camera's own argument is
        // dropped.
        a.cameraSession.burstCallback = empty -> burst.onBurstTaken(Arrays.stream(shots).map(PhotoTest::jpeg)
                .collect(Collectors.toList()));
    }

    /** Waits (4 s at most) for n decodable pictures in DCIM/Camera; gives them oldest first. */
    List<Bitmap> saved(int n) throws Exception {
        // Keyed by file name, so values come back in name order and a file re-read on later passes
        // only replaces itself.
        TreeMap<String, Bitmap> done = new TreeMap<>();
        // 200 passes of 20 ms of real sleep make the 4 s cap; each pass also runs the main looper
        // so posted save and scan steps finish.
        for (int i = 0; i < 200 && done.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (File f : dcim.exists() ? dcim.listFiles() : new File[0]) {
                Bitmap b = BitmapFactory.decodeFile(f.getPath());
                // Files that do not decode yet are skipped and retried on the next pass. If time
                // runs out, fewer than n come back, which is why callers assert the size.
                if (b != null) {
                    done.put(f.getName(), b);
                }
            }
        }
        return new ArrayList<>(done.values());
    }

    /** The temporary copies of camera JPEGs that the photo paths write for their EXIF. */
    static Set<String> exifCopies() {
        // Snapshots of file names are compared before and after a capture, so leftovers from
        // earlier runs do not matter.
        return new HashSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("scamera_exif"))));
    }

    int files() {
        return dcim.exists() ? dcim.list().length : 0;
    }

    static boolean near(int c1, int c2) {
        // Alpha is ignored; only the three colour channels count toward the limit of 40.
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 40;
    }

    void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, so each call sends one instantaneous event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void tapPreview(float x, float y) {
        touch(a.glSurfaceView, MotionEvent.ACTION_DOWN, x, y);
        touch(a.glSurfaceView, MotionEvent.ACTION_UP, x, y);
        // 600 ms lets the tap handlers and anything they post run before the test checks for
        // files.
        idle(600);
    }

    @Test
    public void shutterTapSavesPictureInDcimAndShowsItsThumbnail() throws Exception {
        start();
        // Taken before the shot, so only copies left by this capture would change the set.
        Set<String> copies = exifCopies();
        cameraGives(solid(120, 160, RED));
        click(R.id.tpb);
        Bitmap photo = saved(1).get(0);
        assertEquals("the JPEG's temporary copy is gone", copies, exifCopies());
        // The saved picture keeps the 120 px width of the JPEG the camera gave.
        assertEquals(120, photo.getWidth());
        assertTrue(near(RED, photo.getPixel(60, 80)));
        // Robolectric's media store refuses file paths, as a scoped one does: the scanner gets the file
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.startsWith(dcim.getPath())));
        // The thumbnail's centre pixel must match the red shot.
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap();
        assertTrue(near(RED, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2)));
    }

    @Test
    public void emptyBytesFromTheCameraLeaveNoFileAndNoLockedScreen() throws Exception {
        start();
        // No cameraGives yet, so the callbacks receive the camera's empty bytes, first for a
        // normal shot and then with HDR on.
        click(R.id.tpb);
        idle(600);
        a.settingValues.set(1, "hdr_on");
        click(R.id.tpb);
        idle(600);
        assertEquals(0, files());
        // After the failed captures, the spinner must be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        // A valid burst afterwards still saves a picture, so the failures left the shutter usable.
        cameraGives(scene(0.5f), scene(1), scene(2));
        click(R.id.tpb);
        assertEquals(1, saved(1).size());
    }

    @Test
    public void floatingShutterTakesPhoto() throws Exception {
        start();
        cameraGives(solid(120, 160, RED));
        click(R.id.floating_camera);
        assertEquals(1, saved(1).size());
    }

    @Test
    public void touchShotAndFocusShotTakePhotos() throws Exception {
        start();
        cameraGives(solid(120, 160, RED));
        // The second entry of the options list is the touch-shot toggle, whose value sits at index
        // 3 of settingValues.
        View touchOption = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.panel_container)).getChildAt(0)).getChildAt(1);
        touchOption.performClick();
        assertEquals("touch_on", a.settingValues.get(3));
        tapPreview(200, 300);
        assertEquals(1, saved(1).size());
        // With touch shot off again, a tap on the preview shows the focus frame and still takes a
        // second picture.
        touchOption.performClick();
        tapPreview(200, 300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.focus_frame).getVisibility());
        assertEquals(1, saved(2).size());
        // A second tap close to the first must leave the count at two.
        tapPreview(210, 310);
        assertEquals(2, saved(2).size());
    }

    @Test
    public void dateStampIsDrawnAtTheBottomRightOnly() throws Exception {
        // Saved before start() so the activity reads the date format at startup.
        prefs.edit().putString("preference_stamp_dateformat", "preference_stamp_dateformat_yyyymmdd").apply();
        start();
        cameraGives(solid(600, 800, GREY));
        click(R.id.tpb);
        Bitmap photo = saved(1).get(0);
        int[] changed = new int[4];
        for (int y = 0; y < 800; y += 2) {
            for (int x = 0; x < 600; x += 2) {
                // Every second pixel is tested and counted in one of four bins: 0 top-left, 1
                // top-right, 2 bottom-left and 3 bottom-right, where the bottom band is the last
                // 40 rows. For example, (450, 780) goes to bin 2 + 1 = 3.
                changed[(y < 760 ? 0 : 2) + (x < 300 ? 0 : 1)] += near(GREY, photo.getPixel(x, y)) ? 0 : 1;
            }
        }
        assertArrayEquals(new int[] {0, 0, 0, changed[3]}, changed);
        // More than 20 changed samples prove a stamp was actually drawn.
        assertTrue(changed[3] > 20);
    }

    @Test
    @Config(shadows = Gpu.class)
    public void frontCameraSavesTheRenderedFrameMirroredByTheMirrorOption() throws Exception {
        start();
        click(R.id.switch_camera);
        // The switch button must have moved the renderer to the front camera.
        assertTrue(a.glRender.frontCamera);
        // GLSurfaceView never calls its renderer here: the test plays the GL thread, whose frame runs what was posted
        a.glRender.onSurfaceChanged(null, 300, 400);
        for (boolean mirror : new boolean[] {true, false}) {
            prefs.edit().putBoolean("preference_f_camera_mirror", mirror).apply();
            // Lets the preference change be picked up before the shutter is pressed.
            idle(600);
            click(R.id.tpb);
            // After each shutter click, the frame drawn here runs the capture that the click
            // posted.
            a.glRender.onDrawFrame(null);
        }
        List<Bitmap> shots = saved(2);
        // Name order puts the mirror-on shot first.
        Bitmap on = shots.get(0), off = shots.get(1);
        int w = on.getWidth();
        // upright as the screen showed it: portrait, GL's first rows (the coloured corner) at the bottom
        assertTrue(on.getHeight() > w);
        // The coloured corner must sit at the lower left and grey at the upper left.
        assertTrue(near(0xFF1E1EDC, on.getPixel(w / 8, on.getHeight() * 7 / 8)) && near(GREY, on.getPixel(w / 8, on.getHeight() / 8)));
        boolean asymmetric = false;
        for (int y = 0; y < on.getHeight(); y += 7) {
            for (int x = 0; x < w; x += 7) {
                // The mirror-off shot must equal the mirror-on shot flipped left to right.
                assertTrue(near(on.getPixel(x, y), off.getPixel(w - 1 - x, y)));
                // Also checks that the picture is not symmetric by itself, which would make the
                // flip comparison pass trivially.
                asymmetric |= !near(on.getPixel(x, y), on.getPixel(w - 1 - x, y));
            }
        }
        assertTrue(asymmetric);
    }

    @Test
    public void locationTagsHoldTheLastKnownPosition() throws Exception {
        prefs.edit().putBoolean("preference_location_tags", true).apply();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(-2.2945);
        here.setTime(System.currentTimeMillis());
        // The shadow location manager gets the fix before start(), so it is available when the
        // photo is tagged.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        start();
        cameraGives(solid(120, 160, RED));
        click(R.id.tpb);
        saved(1);
        float[] latLong = new float[2];
        // getLatLong returns false when the file has no GPS tags.
        assertTrue(new ExifInterface(dcim.listFiles()[0].getPath()).getLatLong(latLong));
        // Degrees stored as EXIF rationals come back close to, not exactly at, the values set,
        // hence the 1e-4 tolerance.
        assertEquals(48.8584, latLong[0], 1e-4);
        assertEquals(-2.2945, latLong[1], 1e-4);
    }

    @Test
    public void stickerPlacedOnStickerViewLandsOnThePhoto() throws Exception {
        start();
        click(R.id.sticker_button);
        click(R.id.sticker_1);
        StickerItem sticker = ((StickerView) a.findViewById(R.id.sticker_view)).getBank().values().iterator().next();
        // The shot is as wide as the screen at 4:3, so photo pixels line up one to one with the
        // preview.
        int width = a.getResources().getDisplayMetrics().widthPixels;
        cameraGives(solid(width, width * 4 / 3, GREY));
        click(R.id.tpb);
        Bitmap photo = saved(1).get(0);
        // the photo is the preview: the sticker lands where it shows over the preview
        int[] stickerAt = new int[2], previewAt = new int[2];
        a.findViewById(R.id.sticker_view).getLocationOnScreen(stickerAt);
        a.findViewById(R.id.preview_container).getLocationOnScreen(previewAt);
        // dstRect is in sticker_view coordinates; adding the sticker view's offset from the
        // preview container gives the matching photo pixel.
        int inSticker = photo.getPixel((int) sticker.dstRect.centerX() + stickerAt[0] - previewAt[0],
                (int) sticker.dstRect.centerY() + stickerAt[1] - previewAt[1]);
        // Pixel (24, 24) of the sticker's own bitmap serves as the reference colour.
        assertTrue(near(sticker.bitmap.getPixel(24, 24), inSticker));
        assertTrue(near(GREY, photo.getPixel(5, 5)));
    }

    @Test
    public void aShutterTapDuringTheSelfTimerAddsNoShot() throws Exception {
        // A three-second self-timer.
        prefs.edit().putString("preference_timer", "3").apply();
        start();
        cameraGives(solid(120, 160, RED));
        click(R.id.tpb);
        idle(1000);
        // A second shutter click one second into the countdown.
        click(R.id.tpb);
        assertEquals(0, files());
        // 2100 ms more passes the three-second mark, so the timed shot is saved.
        idle(2100);
        assertEquals(1, saved(1).size());
        // Exactly one file, so the second click added nothing.
        assertEquals(1, files());
    }

    @Test
    public void hdrMergesThreeExposuresIntoOnePicture() throws Exception {
        start();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.panel_container)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("hdr_on", a.settingValues.get(1));
        Set<String> copies = exifCopies();
        cameraGives(scene(0.5f), scene(1), scene(2));
        click(R.id.tpb);
        List<Bitmap> saved = saved(1);
        assertEquals(1, saved.size());
        assertEquals(copies, exifCopies());
        // The merged picture must be at least 20 levels brighter than the darkest exposure and 20
        // darker than the brightest.
        assertTrue(mean(saved.get(0)) > mean(scene(0.5f)) + 20 && mean(saved.get(0)) < mean(scene(2)) - 20);
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void hdrMergeRuleAndInvalidBursts() throws Exception {
        HDRProcessor hdr = new HDRProcessor(RuntimeEnvironment.getApplication());
        List<Bitmap> burst = new ArrayList<>(Arrays.asList(scene(0.5f), scene(1), scene(2)));
        // processHDR writes its result into the list, and the merged picture is read back from
        // index 0.
        hdr.processHDR(burst, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
        Bitmap merged = burst.get(0);
        assertTrue(mean(merged) > mean(scene(0.5f)) + 20 && mean(merged) < mean(scene(2)) - 20);
        // Green values along row 9 must not decrease from left to right, so the merge keeps the
        // ramp's order.
        for (int x = 1; x < 64; x++) {
            assertTrue(Color.green(merged.getPixel(x - 1, 9)) <= Color.green(merged.getPixel(x, 9)));
        }
        // A single bitmap, and two bitmaps of different sizes (64 x 48 against 32 x 48), must both
        // be rejected with code 1.
        for (List<Bitmap> bad : Arrays.asList(Arrays.asList(scene(1)), Arrays.asList(scene(1), solid(32, 48, GREY)))) {
            try {
                hdr.processHDR(bad, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
                fail();
            } catch (HDRProcessorException e) {
                assertEquals(1, e.getCode());
            }
        }
    }

    @Test
    public void squareModeSavesTheRenderedFrameAsSquare() throws Exception {
        // Index 2 is the Square mode.
        prefs.edit().putInt("indicator_select_index_when_finish", 2).apply();
        start();
        cameraGives(solid(120, 160, RED));
        // The render surface takes the view's own size.
        a.glRender.onSurfaceChanged(null, a.glSurfaceView.getWidth(), a.glSurfaceView.getHeight());
        click(R.id.tpb);
        // No file exists until a frame is drawn, so square photos come from the rendered frame
        // rather than from the camera JPEG.
        assertEquals(0, files());
        a.glRender.onDrawFrame(null);
        Bitmap photo = saved(1).get(0);
        assertEquals(photo.getWidth(), photo.getHeight());
    }

    @Test
    public void longPressInPhotoModeShootsUntilRelease() throws Exception {
        start();
        cameraGives(solid(120, 160, RED));
        TextView count = a.findViewById(R.id.timer_text);
        touch(a.findViewById(R.id.tpb), MotionEvent.ACTION_DOWN, 10, 10);
        // Held past the long-press timeout plus 1300 ms of looper time, the counter reads 3.
        idle(ViewConfiguration.getLongPressTimeout() + 1300);
        assertEquals("3", count.getText().toString());
        touch(a.findViewById(R.id.tpb), MotionEvent.ACTION_UP, 10, 10);
        // After release, the counter hides and exactly three pictures are saved.
        idle(2000);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(3, saved(3).size());
        assertEquals(3, files());
    }

    @Test
    public void collageLayout3ComposesFourFramesInto2wSquare() throws Exception {
        start();
        click(R.id.more_button);
        // Lets the more menu open before the collage entry is clicked.
        idle(100);
        click(R.id.collage_3);
        click(R.id.tpb);
        CollageBuilder collage = ReflectionHelpers.getField(a, "collageBuilder");
        // A non-null timerTask shows the shutter started the collage capture.
        assertNotNull(ReflectionHelpers.getField(collage, "timerTask"));
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            // The collage timer reads each frame from glRender on the GL thread (queueEvent): the test hands them in
            collage.addBitmap(solid(100, 150, colors[i]));
            // The collage indicator's index advances with each frame and wraps to 0 after the
            // fourth.
            assertEquals((i + 1) % 4, (int) ReflectionHelpers.getField(a.findViewById(R.id.collage_indicator), "index"));
        }
        Bitmap photo = saved(1).get(0);
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
        for (int i = 0; i < 4; i++) {
            // Frame i fills the cell at column i % 2 and row i / 2 of a 2 x 2 grid of 100 px
            // cells; sampling at cell centres, frame 3 (yellow) is read at (150, 150).
            assertTrue(near(colors[i], photo.getPixel(50 + i % 2 * 100, 50 + i / 2 * 100)));
        }
        assertNotNull(((ImageView) a.findViewById(R.id.iv_thumbnail)).getDrawable());
    }

    @Test
    public void collageSizesOfTheOtherLayouts() throws Exception {
        start();
        CollageBuilder collage = ReflectionHelpers.getField(a, "collageBuilder");
        // Each row holds a layout id, the number of frames it takes, and the expected side of the
        // square result; for example, collage_6 takes 9 frames and yields 300 x 300.
        int[][] layouts = {{R.id.collage_1, 2, 150}, {R.id.collage_2, 2, 100}, {R.id.collage_4, 3, 150},
                {R.id.collage_5, 3, 100}, {R.id.collage_6, 9, 300}};
        for (int i = 0; i < layouts.length; i++) {
            // The layout is clicked directly, without opening the more menu first.
            click(layouts[i][0]);
            for (int frame = 0; frame < layouts[i][1]; frame++) {
                collage.addBitmap(solid(100, 150, GREY));
            }
            // Each layout adds one file, and name order puts the i-th layout's picture at index i.
            Bitmap photo = saved(i + 1).get(i);
            assertEquals(layouts[i][2], photo.getWidth());
            assertEquals(layouts[i][2], photo.getHeight());
        }
    }

    @Test
    public void imageCaptureRequestGetsResultOkWithThePictureInItsUri() throws Exception {
        // Cameras only; the activity is built below with the capture intent.
        phone();
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // Resolves the activity that handles image capture so the intent can name it explicitly.
        android.content.pm.ActivityInfo camera = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request, 0).activityInfo;
        a = Robolectric.buildActivity(S10CamerahdActivity.class, request.setClassName(camera.packageName, camera.name))
                .setup().get();
        cameraGives(solid(320, 480, RED));
        click(R.id.tpb);
        saved(1);
        // The activity must answer RESULT_OK and finish.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // The picture is written to the file named by EXTRA_OUTPUT at the camera JPEG's 320 x 480
        // size.
        Bitmap picture = BitmapFactory.decodeFile(out.getPath());
        assertEquals(320, picture.getWidth());
        assertTrue(near(RED, picture.getPixel(160, 240)));
    }
}
