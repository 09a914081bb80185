package com.renbenix.camerahd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.singleselector.S10CamerahdVideoActivity;
import com.renbenix.camerahd.fiction.main.encoder.AudioEncoder;
import com.renbenix.camerahd.fiction.main.encoder.MediaEncoder;
import com.renbenix.camerahd.fiction.main.encoder.VideoEncoder;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;
import com.renbenix.camerahd.fiction.main.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Video recording, from the app's start switched to video mode (index 3). Robolectric's
 * MediaCodec passes input through and its MediaMuxer writes the raw samples with no MP4 boxes: the
 * saved .mp4 holds the silent microphone's zero PCM (a few KB, or nothing), not a playable video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, ui and glessential read System.currentTimeMillis from Robolectric's clock; the
// encoders keep the real clock for their time-outs
@Config(qualifiers = "w360dp-h720dp-xhdpi", instrumentedPackages = {"com.renbenix.camerahd.fiction.main.ui",
        "com.renbenix.camerahd.fiction.main.glessential"})
public class RecordingTest {
    private S10CamerahdActivity activity;
    private View shutter;
    private final List<String> finished = new ArrayList<>();

    /** In 1 ms steps: one long idleFor runs messages queued behind a pending layout pass only at its end. */
    private static void idle(long ms) {
        for (long i = 0; i < ms; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    private static File cameraDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0));
    }

    /** Presses the shutter past the long-press timeout; the recording starts, message 275 is 350 ms away. */
    private void hold() {
        touch(shutter, MotionEvent.ACTION_DOWN);
        idle(ViewConfiguration.getLongPressTimeout());
    }

    private String videoPath() {
        return ReflectionHelpers.getField(activity.glRender, "videoPath");
    }

    private int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The time label after the overlay (CanvasView, the preview container's second child) drew. */
    private View drawTimeLabel() {
        View overlay = ((ViewGroup) activity.findViewById(R.id.preview_container)).getChildAt(1);
        overlay.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        return activity.findViewById(R.id.ll_video_time);
    }

    @Before
    public void startInVideoMode() throws Exception {
        AppStarter.registerCameras();
        activity = (S10CamerahdActivity) new AppStarter().start();
        for (int i = 0; i < 3; i++) {
            activity.cameraState.swipeListener.onSwipeLeft();
            // The mode thread waits up to 300 ms of real time for a frame grab that never comes
            for (int k = 0; k < 200 && (ModeChecker.isUILocked
                    || activity.findViewById(R.id.mask_view).getVisibility() == View.VISIBLE); k++) {
                Thread.sleep(50);
                idle(100);
            }
        }
        assertEquals(3, ModeChecker.getCurrentIndex());
        // From here frames wait for the looper, so idle(ms) moves the clock by exactly ms
        ShadowChoreographer.setPaused(true);
        assertTrue(S10CamerahdApplication.recordEnabled);
        AppUtils.RecordCallback attached = activity.glRender.recordListener;
        activity.glRender.recordListener = path -> {
            finished.add(path);
            attached.onRecordFinished(path);
        };
        shutter = activity.findViewById(R.id.tpb);
    }

    private void release() {
        touch(shutter, MotionEvent.ACTION_UP);
    }

    /** Holds, releases 2 s after message 275 (which ends the recording at once) and returns its path. */
    private String recordTwoSeconds() {
        hold();
        idle(350 + 2000);
        String path = videoPath();
        release();
        return path;
    }

    private static boolean paused(MediaEncoder encoder) {
        return ReflectionHelpers.getField(encoder, "paused");
    }

    private static long pausedUs(MediaEncoder encoder) {
        return ReflectionHelpers.getField(encoder, "pausedUs");
    }

    /** A hold records into a new .mp4; message 275 marks it; the time label shows. */
    @Test
    public void holdRecordsIntoNewMp4AndShowsTheTime() {
        hold();
        File file = new File(videoPath());
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(cameraDir(), file.getParentFile());
        assertArrayEquals(new String[] {file.getName()}, cameraDir().list());
        assertNotNull(activity.glRender.recordWriter);
        assertTrue(activity.glRender.recorderPair.primaryRecorder instanceof VideoEncoder);
        assertTrue(activity.glRender.recorderPair.secondaryRecorder instanceof AudioEncoder);
        assertFalse(S10CamerahdApplication.recordingFlag);
        idle(350);
        assertTrue(S10CamerahdApplication.recordingFlag);
        assertTrue(activity.isVideoRecording);
        // 720 x 1440 px is a ratio above 1.8: the _s8 art
        assertEquals(R.drawable.ic_record_end_s8, imageOf(activity.findViewById(R.id.shutter_image)));
        idle(2000);
        assertEquals(View.VISIBLE, drawTimeLabel().getVisibility());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_video_time)).getText().toString());
        release();
    }

    /** The release ends it; the file is reported, kept and handed to the media scanner. */
    @Test
    public void releaseStopsAndSavesTheVideo() {
        String path = recordTwoSeconds();
        assertNull(activity.glRender.recordWriter);
        assertEquals(Arrays.asList(path), finished);
        assertTrue(new File(path).isFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
        idle(100);
        assertFalse(activity.isVideoRecording);
        assertEquals(View.GONE, drawTimeLabel().getVisibility());
        assertEquals(R.drawable.ic_record_s8, imageOf(activity.findViewById(R.id.shutter_image)));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    /** Pause and resume: each pause adds its length to totalPausedTime. */
    @Test
    public void shutterViewPausesAndResumes() {
        hold();
        idle(350 + 1000);
        View pauseButton = activity.findViewById(R.id.shutter_view);
        View label = activity.findViewById(R.id.ll_video_time);
        MediaEncoder video = activity.glRender.recorderPair.primaryRecorder;
        MediaEncoder audio = activity.glRender.recorderPair.secondaryRecorder;
        long realStart = System.nanoTime();
        pauseButton.performClick();
        assertTrue(S10CamerahdActivity.videoPaused);
        assertTrue(paused(video) && paused(audio));
        assertEquals(R.drawable.ic_video_pause, imageOf(pauseButton));
        idle(250);
        assertTrue("the label blinks", label.getAlpha() < 0.9f);
        idle(2750);
        pauseButton.performClick();
        long realPauseUs = (System.nanoTime() - realStart) / 1000L;
        assertFalse(S10CamerahdActivity.videoPaused);
        assertFalse(paused(video) || paused(audio));
        assertEquals(3000L, activity.cameraState.totalPausedTime);
        drawTimeLabel();
        assertEquals("the label leaves the pause out", "00:01", ((TextView) activity.findViewById(R.id.tv_video_time)).getText().toString());
        // The encoders (real clock) take the paused span out of every later presentation time
        assertTrue(pausedUs(video) > 0 && pausedUs(video) <= realPauseUs);
        assertTrue(pausedUs(audio) > 0 && pausedUs(audio) <= realPauseUs);
        assertEquals(1f, label.getAlpha(), 0f);
        assertEquals(R.drawable.ic_video_play, imageOf(pauseButton));
        pauseButton.performClick();
        idle(1000);
        pauseButton.performClick();
        assertEquals(4000L, activity.cameraState.totalPausedTime);
        release();
    }

    /** After a recording, the thumbnail opens the video screen with the saved path. */
    @Test
    public void thumbnailOpensTheSavedVideo() {
        String path = recordTwoSeconds();
        idle(100);
        activity.findViewById(R.id.iv_thumbnail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.image.singleselector.S10CamerahdVideoActivity", next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("saved_media_file"));
        // Robolectric's player and retriever know the file's media once it is described to them
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity video = Robolectric.buildActivity(S10CamerahdVideoActivity.class, next).setup().get();
        idle(500);
        assertFalse(video.isFinishing());
        assertEquals("00:02", ((TextView) video.findViewById(com.image.singleselector.R.id.video_duration_text)).getText().toString());
    }

    /** Released 500 ms after message 275 it ends 1900 ms after it; before message 275, nothing is kept. */
    @Test
    public void earlyReleaseEndsAt1900MsOrDropsTheRecording() {
        hold();
        idle(350 + 500);
        release();
        idle(1399);
        assertNotNull(activity.glRender.recordWriter);
        assertTrue(finished.isEmpty());
        idle(1);
        assertNull(activity.glRender.recordWriter);
        assertEquals(1, finished.size());
        assertFalse(activity.isVideoRecording);

        hold();
        String dropped = videoPath();
        idle(100);
        release();
        idle(1000);
        assertFalse(S10CamerahdApplication.recordingFlag);
        assertFalse(activity.isVideoRecording);
        assertNull("the muxer is stopped", activity.glRender.recordWriter);
        assertFalse(new File(dropped).exists());
        assertEquals(1, finished.size());
    }

    /** Without RECORD_AUDIO the hint dialog asks for it and nothing is recorded. */
    @Test
    public void withoutMicrophonePermissionTheHintAsksForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        hold();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView confirm = dialog.findViewById(R.id.permission_confirm);
        touch(confirm, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.permission_btn_pressed_bg, shadowOf(confirm.getBackground()).getCreatedFromResId());
        touch(confirm, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.permission_btn_normal_bg, shadowOf(confirm.getBackground()).getCreatedFromResId());
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        release();
        idle(1000);
        assertNull(activity.glRender.recordWriter);
        assertNull(cameraDir().list());
        assertFalse(activity.isVideoRecording);
        assertTrue(finished.isEmpty());
    }

    /** With no muxer GLRender's failure path reports null, toasts and deletes the file. */
    @Test
    public void withoutMuxerTheFileIsDeletedAndAToastShown() {
        // A 1 x 1 surface leaves the encoder no even size: startRecording fails and sets no muxer
        activity.glRender.onSurfaceChanged(null, 1, 1);
        hold();
        String path = videoPath();
        assertTrue(new File(path).exists());
        assertNull(activity.glRender.recordWriter);
        idle(350 + 2000);
        release();
        idle(100);
        assertEquals(Arrays.asList((String) null), finished);
        assertFalse(new File(path).exists());
        assertEquals(activity.getString(R.string.failed_to_save_video), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }
}
