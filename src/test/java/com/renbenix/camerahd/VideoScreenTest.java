/*
 * Tests the video screen against Robolectric's shadowed MediaPlayer and MediaMetadataRetriever,
 * using a 5 s clip whose file bytes are never read. Each test sets the default zone, registers the
 * Media provider, writes a placeholder file in DCIM/Camera, and gives the shadows a red frame and
 * a 5000 ms duration keyed by its path. Each MediaPlayer created is collected, so player() follows
 * whichever player the screen uses now. The tests drive the screen by clicks, touches and
 * lifecycle calls, then advance the main looper's clock with idle to move playback forward. Frame
 * grabs are checked through files in DCIM/Camera and rows in the provider's table.
 */
package com.renbenix.camerahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.image.singleselector.S10CamerahdVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The video screen on a 5 s video that Robolectric's MediaPlayer plays, with given frames and MediaStore rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = VideoScreenTest.SpeedShadow.class)
public class VideoScreenTest {
    /**
     * Saved because TimeZone.setDefault is JVM-wide; tearDown puts it back so other tests keep
     * their zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Filled by the create listener in order of creation; player() reads the last entry, so a
     * replaced player is followed automatically.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open(); the lifecycle test pauses, stops and restarts the activity through it.
     */
    private ActivityController<S10CamerahdVideoActivity> controller;
    private Media media;
    private File camera;
    private File video;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30: mm:ss must not move with the zone
        media = Robolectric.setupContentProvider(Media.class, "media");
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        video = new File(camera, "VID_20240102_030405.mp4");
        // 1024 zero bytes only make the file exist; the shadows answer from data registered under
        // its path.
        Files.write(video.toPath(), new byte[1024]);
        // Red frame at 1 µs: the screen's first frame, before pauseAt2s adds a blue one.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame(Color.RED));
        // 5000 ms duration and no preparation delay, so the player is ready as soon as the looper
        // runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Each test gets a new provider with a new in-memory database, so the old one is closed
        // here.
        media.db.close();
    }

    @Test
    public void playsFromTheStartShowsTimesAndTogglesPlayPause() {
        Activity a = open(video.getPath());
        // 360dp at xhdpi is 720 px; the height is 720 × 180 / 320 = 405, the registered frame's
        // 16:9 ratio.
        assertEquals(720, find(a, R.id.video_frame).getLayoutParams().width);
        assertEquals(405, find(a, R.id.video_frame).getLayoutParams().height);
        assertTrue(player().isPlaying());
        assertEquals("00:00", text(a, R.id.video_position_text));
        assertEquals("00:05", text(a, R.id.video_duration_text));
        idle(2000);
        assertEquals("00:02", text(a, R.id.video_position_text));
        SeekBar bar = find(a, R.id.video_sb);
        assertEquals(5000, bar.getMax());
        // The upper bound leaves room for progress just past 2000 ms, but not a full extra 100 ms.
        assertTrue(bar.getProgress() >= 2000 && bar.getProgress() < 2100);
        click(a, R.id.btn_play);
        // Captured right after the pause click, so the next assertion shows that 1 s of looper
        // time moved nothing.
        int paused = position();
        idle(1000);
        assertFalse(player().isPlaying());
        assertEquals(paused, position());
        click(a, R.id.btn_play);
        assertTrue(player().isPlaying());
        // Resumed near 2000 ms, 3100 ms more passes the 5000 ms end, so playback has completed.
        idle(3100);
        assertFalse(player().isPlaying());
        assertEquals("00:05", text(a, R.id.video_position_text));
        click(a, R.id.btn_play);
        // idle(0) runs only messages already due; the play click after completion starts again
        // near 0.
        idle(0);
        assertTrue(player().isPlaying() && position() < 100);
    }

    @Test
    public void withLoopOnTheEndRestartsFromZero() {
        click(open(video.getPath()), R.id.btn_loop);
        // 5100 ms is just past the 5000 ms end; with loop on, the player is already playing again
        // below 1000 ms.
        idle(5100);
        assertTrue(player().isPlaying() && position() < 1000);
    }

    @Test
    public void eachSpeedSetsTheRateRestartsAndMarksItsLabel() {
        Activity a = open(video.getPath());
        // Labels and rates pair by index.
        int[] ids = {R.id.speed_0_5, R.id.speed_0_75, R.id.speed_1, R.id.speed_1_25, R.id.speed_1_5, R.id.speed_2};
        float[] speeds = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
        for (int i = 0; i < ids.length; i++) {
            // One second of play before each change makes position() < 100 prove that a speed
            // change also restarts from the start.
            idle(1000);
            click(a, ids[i]);
            idle(0);
            assertEquals(speeds[i], ((SpeedShadow) Shadow.extract(player())).speed, 0f);
            assertTrue(player().isPlaying() && position() < 100);
            for (int j = 0; j < ids.length; j++) {
                // The selected label is the opaque 0xFFF7B735 color and every other label is
                // white.
                assertEquals(i == j ? 0xFFF7B735 : Color.WHITE, ((TextView) find(a, ids[j])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void draggingTheSeekBarSeeksAndPlays() {
        Activity a = open(video.getPath());
        // Paused first, so isPlaying after the drag shows that the drag itself resumes playback.
        click(a, R.id.btn_play);
        SeekBar bar = find(a, R.id.video_sb);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at 75% of the width: about 3750 ms of 5000; the bounds below allow for
            // the bar's padding.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * 0.75f, bar.getHeight() / 2f, 0));
        }
        int dragged = bar.getProgress();
        idle(0);
        assertTrue(dragged > 3000 && dragged < 4500);
        assertTrue(position() >= dragged && position() - dragged < 100 && player().isPlaying());
    }

    @Test
    public void infoShowsTheDetailsOfTheMediaStoreRow() {
        // 3_500_000 bytes, taken at 1704164645000 ms, which is 03:04:05 UTC on the file name's
        // day.
        addVideoRow(3_500_000L, 1704164645000L);
        click(open(video.getPath()), R.id.btn_info);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Title: VID_20240102_030405", text(d, R.id.title));
        // 03:04:05 UTC plus Kolkata's 5:30 gives 08:34:05, so the time is shown in the default
        // zone.
        assertEquals("Time: 2024-01-02 08:34:05", text(d, R.id.time));
        // The row stores no width or height; 320 and 180 match the registered frame.
        assertEquals("Width: 320", text(d, R.id.width));
        assertEquals("Height: 180", text(d, R.id.height));
        // 01:15 comes from the row's 75_000 ms, not from the player's 5000 ms.
        assertEquals("Duration: 01:15", text(d, R.id.duration));
        // 3_500_000 / 1_048_576 is about 3.34, shown as 3 MB.
        assertEquals("Size: 3 MB", text(d, R.id.size));
        assertEquals("Path: " + video.getPath(), text(d, R.id.path));
        click(d, R.id.ok);
        assertFalse(d.isShowing());
    }

    @Test
    public void detailsFallBackWithoutDateTakenAndKeepKilobytesUpTo1024() {
        // 1_048_576 bytes is exactly 1024 × 1024, which stays in KB; the null date taken gives the
        // "failure" text.
        addVideoRow(1_048_576L, null);
        click(open(video.getPath()), R.id.btn_info);
        assertEquals("Time: failure", text(ShadowDialog.getLatestDialog(), R.id.time));
        assertEquals("Size: 1024 KB", text(ShadowDialog.getLatestDialog(), R.id.size));
    }

    @Test
    public void frameGrabSavesTheFrameAtThePositionAndDeleteRemovesIt() throws Exception {
        Activity a = open(video.getPath());
        pauseAt2s(a);
        click(a, R.id.btn_shoot);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog shows the blue frame at once, before any file exists.
        assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) find(d, R.id.shoot_image)).getDrawable()).getBitmap().getPixel(0, 0));
        assertNull(newestShot());
        // The JPEG is written within 200 ms of the click.
        idle(200);
        File shot = newestShot();
        assertTrue(shot.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int pixel = saved.getPixel(160, 90);
        // JPEG is lossy, so the center pixel is checked as nearly pure blue, not as an exact
        // color.
        assertTrue(saved.getWidth() == 320 && Color.blue(pixel) > 240 && Color.red(pixel) + Color.green(pixel) < 30);
        // Saving also inserts an images row with the file's path.
        assertTrue(imageRowId(shot) != null);
        click(d, R.id.shoot_delete);
        assertFalse(shot.exists() || d.isShowing());
        assertNull(imageRowId(shot));
    }

    @Test
    public void closingTheShotUnusedDeletesItSaveAndShareKeepItAndBroadcast() {
        List<String> broadcasts = new ArrayList<>();
        // Collects the path extra of each local "refresh_video_shoot_image" broadcast, to count
        // saves and shares.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("video_shoot_image_path"));
            }
        }, new IntentFilter("refresh_video_shoot_image"));
        Activity a = open(video.getPath());
        pauseAt2s(a);
        File shot = grab(a);
        // Back closes the dialog without saving: the file and its images row are removed.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(0);
        assertFalse(shot.exists());
        assertNull(imageRowId(shot));
        shot = grab(a);
        click(ShadowDialog.getLatestDialog(), R.id.shoot_save);
        idle(0);
        assertTrue(shot.exists());
        // Only the save sent a broadcast; closing sent none.
        assertEquals(Arrays.asList(shot.getPath()), broadcasts);
        shot = grab(a);
        click(ShadowDialog.getLatestDialog(), R.id.shoot_share);
        idle(0);
        assertTrue(shot.exists() && broadcasts.size() == 2);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the images row's content URI, built from the id the provider
        // returned.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://media/external/images/media"), imageRowId(shot)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        idle(2000); // a shot closed before it is written leaves the kept one and writes nothing
        click(a, R.id.btn_shoot);
        ShadowDialog.getLatestDialog().onBackPressed();
        // A second after that back press, the shot kept by share is still the newest IMG_ file.
        idle(1000);
        assertTrue(shot.exists());
        assertEquals(shot, newestShot());
    }

    @Test
    public void closeButtonAndBackFinishWithTheExitAnimation() {
        Activity a = open(video.getPath());
        click(a, R.id.btn_cancel);
        Activity b = open(video.getPath());
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (Activity closed : new Activity[]{a, b}) {
            assertTrue(closed.isFinishing());
            // The close button and the back key both finish with the activity_out exit animation.
            assertEquals(R.anim.activity_out, shadowOf(closed).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void leavingPausesAndComingBackPlays() {
        open(video.getPath());
        idle(1000);
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
        MediaPlayer first = player();
        // A full stop and restart makes the screen create a new player; first is kept to prove it
        // changed.
        controller.pause().stop().restart().start().resume();
        idle(0);
        assertTrue(first != player() && player().isPlaying());
    }

    @Test
    public void aPlayerErrorReleasesAndToastsAndAFileWithoutFramesFinishes() {
        Activity a = open(video.getPath());
        // Makes the shadow report an unknown error to the screen's error listener.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(0); // the player reports its error on the main thread
        // END means the screen released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        click(a, R.id.btn_play);
        click(a, R.id.btn_shoot);
        // After the error, the frame grab opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A path with no file and no registered frame makes the screen finish at once.
        assertTrue(open(new File(camera, "none.mp4").getPath()).isFinishing());
    }

    private S10CamerahdVideoActivity open(String path) {
        Intent intent = new Intent(app, S10CamerahdVideoActivity.class).putExtra("saved_media_file", path);
        controller = Robolectric.buildActivity(S10CamerahdVideoActivity.class, intent).setup();
        SurfaceView view = controller.get().findViewById(R.id.surface_view);
        // surfaceCreated is called by hand on every registered callback so the screen's surface
        // setup runs, then idle(0) handles what it posted.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        idle(0);
        return controller.get();
    }

    /** Plays for 2 s, pauses, and gives the file a blue frame where the player stopped. */
    private void pauseAt2s(Activity a) {
        idle(2000);
        click(a, R.id.btn_play);
        // The retriever's time is in microseconds: position in ms × 1000, e.g. 2000 ms becomes
        // 2_000_000.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), position() * 1000L, frame(Color.BLUE));
    }

    private File grab(Activity a) {
        click(a, R.id.btn_shoot);
        // 200 ms lets the JPEG be written, as frameGrabSaves... shows.
        idle(200);
        return newestShot();
    }

    private File newestShot() {
        File[] shots = camera.listFiles((dir, name) -> name.startsWith("IMG_"));
        // Newest first by modification time; null when there is no IMG_ file.
        Arrays.sort(shots, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        return shots.length == 0 ? null : shots[0];
    }

    private Long imageRowId(File file) {
        // Looks up the images row whose _data equals the file's path; null when there is none.
        try (Cursor c = app.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Images.Media._ID}, Images.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private void addVideoRow(long size, Long dateTaken) {
        ContentValues v = new ContentValues();
        v.put(Video.Media.DATA, video.getPath());
        v.put(Video.Media.DISPLAY_NAME, video.getName());
        // A null Long stores SQL NULL, the case the fallback test needs.
        v.put(Video.Media.DATE_TAKEN, dateTaken);
        v.put(Video.Media.SIZE, size);
        v.put(Video.Media.DURATION, 75_000L);
        app.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private int position() {
        return player().getCurrentPosition();
    }

    private static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static <T extends View> T find(Object host, int id) {
        // Any host that is not an Activity is cast to Dialog.
        return host instanceof Activity ? ((Activity) host).findViewById(id) : ((Dialog) host).findViewById(id);
    }

    private static void click(Object host, int id) {
        find(host, id).performClick();
    }

    private static String text(Object host, int id) {
        return ((TextView) find(host, id)).getText().toString();
    }

    private static void idle(long ms) {
        // One idleFor: runs every task due within ms and moves the clock by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Keeps the speed the screen's player gives MediaPlayer, which Robolectric does not. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Stays 1f until the screen calls setPlaybackParams.
         */
        float speed = 1f;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed is kept; the rest of the params is ignored.
            speed = params.getSpeed();
        }
    }

    /** The phone's MediaStore: video and image rows in one table, told apart by the URI. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that is lost when closed.
            db = SQLiteDatabase.create(null);
            // Columns carry no types; kind tells apart the "video" and "images" rows.
            db.execSQL("create table m (_id integer primary key, kind, _display_name, _data, _size, width, height, duration, datetaken, mime_type)");
            return true;
        }

        private static String where(String selection) {
            // The caller's selection is wrapped in parentheses, so an OR in it cannot escape the
            // kind filter: "_data=?" becomes "(_data=?) and kind=?".
            return (selection == null ? "" : "(" + selection + ") and ") + "kind=?";
        }

        private static String[] args(Uri uri, String[] args) {
            List<String> all = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
            // The kind is appended last to bind the trailing "kind=?"; segment 1 of
            // .../external/images/media is "images".
            all.add(uri.getPathSegments().get(1));
            return all.toArray(new String[0]);
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return db.query("m", columns, where(selection), args(uri, args), null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // Each row takes its kind from the URI it was inserted through.
            row.put("kind", uri.getPathSegments().get(1));
            return ContentUris.withAppendedId(uri, db.insert("m", null, row));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("m", where(selection), args(uri, args));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("m", values, where(selection), args(uri, args));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }
    }
}
