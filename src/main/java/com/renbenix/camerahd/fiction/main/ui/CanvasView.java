/*
 * A custom View drawn over the camera preview that paints the shooting overlays. It reads and
 * updates the shared CameraState, its renderer and the renderer's activity. The overlays are the
 * focus timeout, the video or countdown clock, the renderer's base, details and extras, a
 * face-tracking hint, a 3x3 grid, the self-timer number and a level gauge. Once refreshTask has
 * been posted to handler, it invalidates the view and re-posts itself every 100 ms, so onDraw runs
 * about ten times a second. onMeasure can force the height from the width using aspectRatio.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.glessential.CameraState;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.util.TimeFormatter;
import com.edit.imageeditlibrary.editimage.utils.DensityUtil;

import java.util.Locale;

public class CanvasView extends View {
    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the view, and refreshTask runs on that thread.
     */
    public final Handler handler = new Handler();
    public final Runnable refreshTask;
    /**
     * Divisor in onMeasure: the measured height becomes width / aspectRatio. It is read only when
     * ratioWidth and ratioHeight are both nonzero; those two fields act only as that switch here.
     */
    public double aspectRatio;
    public int ratioHeight;
    public int ratioWidth;
    private final CameraState state;
    private final int[] location = new int[2];

    /**
     * Stores the shared camera state. Periodic redrawing does not start here; it starts only when
     * refreshTask is posted to handler.
     */
    public CanvasView(final Context context, final CameraState state) {
        super(context);

        this.state = state;
        // Invalidates the view, then schedules itself again 100 ms later, so one post keeps a
        // redraw loop going until it is removed from handler.
        this.refreshTask = new Runnable() {
            @Override
            public final void run() {
                CanvasView.this.invalidate();
                CanvasView.this.handler.postDelayed(this, 100L);
            }
        };
    }

    @Override
    public void onDraw(final Canvas canvas) {

        // The whole frame runs inside a catch-all. Any exception, for example a view that
        // findViewById cannot find, silently skips the rest of this frame, and the refresh loop
        // keeps running.
        try {
            // Returning here also stops the focus timeout, the clock text and the countdown from
            // advancing while the overlay is hidden.
            if (state.hideOverlay) return;

            // Focus timeout: after an attempt started at focusStartTime, focusStatus becomes 3
            // once the hold time passes. The hold is 3000 ms when focus-shoot is on (the default)
            // and neither countdown nor fast capture is active, and 1000 ms otherwise. For
            // example, a start at 10000 with the defaults switches on the first frame after 13000.
            // A start time of -1 skips the check.
            if (state.focusStatus != 3) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
                long timemillis = preferences.getBoolean("preference_photo_focus_shoot", true) && !S10CamerahdApplication.countdownMode && !S10CamerahdApplication.fastCaptureMode ? 3000L : 1000L;
                if (state.focusStartTime != -1L && System.currentTimeMillis() > state.focusStartTime + timemillis) {
                    state.focusStatus = 3;
                }
            }

            // The clock layout is shown only while recording. While recording is paused the text
            // is left unchanged, so it keeps showing the last value.
            View videoTimeLayout = state.renderer.activity.findViewById(R.id.ll_video_time);
            if (state.renderer.activity.isVideoRecording) {
                CameraState cameraState = state.renderer.activity.cameraState;
                if (!S10CamerahdActivity.videoPaused) {
                    // Recorded time (paused spans left out) in whole seconds, truncated, so 2999 ms
                    // shows as 2 seconds.
                    String videoTime = TimeFormatter.formatSeconds((System.currentTimeMillis() - cameraState.videoStartTime
                            - cameraState.totalPausedTime) / 1000L);
                    ((TextView) state.renderer.activity.findViewById(R.id.tv_video_time)).setText(videoTime);
                }
                videoTimeLayout.setVisibility(View.VISIBLE);
            } else {
                videoTimeLayout.setVisibility(View.GONE);
            }

            // counts down from 10 seconds while capturing in countdown mode
            if (S10CamerahdApplication.countdownMode && (S10CamerahdApplication.capturing || S10CamerahdApplication.recordingFlag)) {
                // The countdown reuses the same layout and text view as the recording clock, so it
                // overwrites the clock text and shows the layout even if it was hidden just above.
                View countdownLayout = state.renderer.activity.findViewById(R.id.ll_video_time);
                TextView countdownText = (TextView) state.renderer.activity.findViewById(R.id.tv_video_time);
                countdownLayout.setVisibility(View.VISIBLE);
                // Ticks at most once per elapsed second. It shows the current value and then
                // subtracts 1000, so the first tick from 10000 shows 10, then 9, and so on.
                if (System.currentTimeMillis() - state.renderer.lastCountdownTick > 1000L) {
                    countdownText.setText(TimeFormatter.formatSeconds(state.renderer.countdownMillis / 1000L));
                    state.renderer.lastCountdownTick = System.currentTimeMillis();
                    state.renderer.countdownMillis -= 1000L;
                }
            } else {
                // Resetting to 10000 on every frame outside a countdown capture means the next
                // countdown always starts from 10.
                state.renderer.countdownMillis = 10000L;
            }

            // The two overlay flags are checked independently, and each one that is on calls the
            // renderer's drawBase and drawDetails.
            if (!state.renderer.activity.isPrimaryOverlayOff()) {
                state.renderer.drawBase(canvas);
                state.renderer.drawDetails(canvas);
            }
            if (!state.renderer.activity.isSecondaryOverlayOff()) {
                state.renderer.drawBase(canvas);
                state.renderer.drawDetails(canvas);
            }
            int facelift_effect_level = PreferenceManager.getDefaultSharedPreferences(state.renderer.activity).getInt("preference_beauty_facelift_level", 0);
            int bigeyes_effect_level = PreferenceManager.getDefaultSharedPreferences(state.renderer.activity).getInt("preference_beauty_bigeyes_level", 0);
            // The hint appears only when face tracking is on, beauty is off, both face levels are
            // 0, no filter is applied and the renderer reports zero faces.
            if (state.renderer.activity.faceTrackingEnabled && !S10CamerahdApplication.beautyActive && facelift_effect_level == 0 && bigeyes_effect_level == 0 && !state.renderer.activity.filterApplied && state.renderer.faceCount == 0) {
                float scale = state.renderer.activity.getResources().getDisplayMetrics().density;
                // 13 dp converted to pixels for the hint text size.
                state.renderer.paint.setTextSize(13 * scale + 0.5f);
                state.renderer.paint.setColor(Color.WHITE);
                String text2 = state.renderer.activity.getResources().getString(R.string.face_recognition_failed_1);
                Rect bounds2 = new Rect();
                state.renderer.paint.getTextBounds(text2, 0, text2.length(), bounds2);
                state.renderer.paint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                // The clip band runs from the top of the face bitmap down to 10 px below the text
                // baseline. The baseline sits 13 dp above the centre, with the bitmap stacked
                // above the text and a 10 px gap. Example with height 2000, text height 30, bitmap
                // height 100 and 13 dp = 39: baseline at 961, bitmap top at 821, clip from 821 to
                // 971.
                canvas.clipRect(0, canvas.getHeight() / 2 - bounds2.height() - state.renderer.faceBitmap.getHeight() - 10 - DensityUtil.dpToPx(S10CamerahdApplication.getAppContext(), 13f), canvas.getWidth(), canvas.getHeight() / 2 + 10 - DensityUtil.dpToPx(S10CamerahdApplication.getAppContext(), 13f));
                canvas.drawText(text2, canvas.getWidth() / 2, canvas.getHeight() / 2 - DensityUtil.dpToPx(S10CamerahdApplication.getAppContext(), 13f), state.renderer.paint);
                canvas.drawBitmap(state.renderer.faceBitmap, (canvas.getWidth() - state.renderer.faceBitmap.getWidth()) / 2, canvas.getHeight() / 2 - bounds2.height() - state.renderer.faceBitmap.getHeight() - 10 - DensityUtil.dpToPx(S10CamerahdApplication.getAppContext(), 13f), state.renderer.paint);
                canvas.restore();
            }

            // The grid is drawn only for "preference_grid_3x3". Outside mode index 2 the lines are
            // plain thirds of the canvas.
            final String preference_grid = PreferenceManager.getDefaultSharedPreferences(state.renderer.activity).getString("preference_grid", "preference_grid_none");
            final int w = canvas.getWidth();
            final int h = canvas.getHeight();
            if (ModeChecker.getCurrentIndex() != 2) {
                if (preference_grid.equals("preference_grid_3x3")) {
                    state.renderer.paint.setColor(0x80ffffff);
                    canvas.drawLine(w / 3.0f, 0, w / 3.0f, h, state.renderer.paint);
                    canvas.drawLine(w / 3.0f * 2, 0, w / 3.0f * 2, h, state.renderer.paint);
                    canvas.drawLine(0, h / 3.0f, w, h / 3.0f, state.renderer.paint);
                    canvas.drawLine(0, h / 3.0f * 2, w, h / 3.0f * 2, state.renderer.paint);
                }
            } else if (preference_grid.equals("preference_grid_3x3")) {
                state.renderer.paint.setColor(0x80ffffff);
                if (state.renderer.activity.cameraState.hasAspectRatio("1x1")) {
                    // 3x3
                    canvas.drawLine(w / 3.0f, 0, w / 3.0f, h, state.renderer.paint);
                    canvas.drawLine(w / 3.0f * 2, 0, w / 3.0f * 2, h, state.renderer.paint);
                    canvas.drawLine(0, h / 3.0f, w, h / 3.0f, state.renderer.paint);
                    canvas.drawLine(0, h / 3.0f * 2, w, h / 3.0f * 2, state.renderer.paint);
                } else {
                    // 3x3
                    canvas.drawLine(w / 3.0f, 0, w / 3.0f, h, state.renderer.paint);
                    canvas.drawLine(w / 3.0f * 2, 0, w / 3.0f * 2, h, state.renderer.paint);
                    // In mode 2 without 1x1, only the horizontal lines move up, by 50 dp and 90
                    // dp. At h=2000 and density 3 they sit at 516.7 and 1063.3 instead of 666.7
                    // and 1333.3.
                    canvas.drawLine(0, h / 3.0f - SizeUtils.dp2px(50), w, h / 3.0f - SizeUtils.dp2px(50), state.renderer.paint);
                    canvas.drawLine(0, h / 3.0f * 2 - SizeUtils.dp2px(90), w, h / 3.0f * 2 - SizeUtils.dp2px(90), state.renderer.paint);
                }
            }


            final float density_2 = state.renderer.activity.getResources().getDisplayMetrics().density;
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
            final String preference_timer = sharedPreferences.getString("preference_timer", "0");
            // Preview of the chosen timer: the configured string is shown only when a non-"0"
            // timer is set and nothing is capturing, recording or counting down. It is drawn in
            // half-transparent yellow at 60 dp, with its baseline 50 dp above the centre.
            if (!S10CamerahdApplication.capturing && !state.renderer.activity.isVideoRecording && !state.renderer.activity.isTimerRunning() && !preference_timer.equals("0")) {
                state.renderer.paint.setColor(0x80FFFF00);
                float scaledDensity = density_2 * 60 + 0.5f;
                state.renderer.paint.setTextSize(scaledDensity);
                state.renderer.paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                state.renderer.paint.getTextBounds(preference_timer, 0, preference_timer.length(), bounds);
                canvas.save();
                // Clips to the text height plus 10 px above it and 10 px below the baseline.
                canvas.clipRect(0, canvas.getHeight() / 2 - SizeUtils.dp2px(50) - bounds.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 - SizeUtils.dp2px(50) + 10);
                canvas.drawText(preference_timer, canvas.getWidth() / 2, canvas.getHeight() / 2 - SizeUtils.dp2px(50), state.renderer.paint);
                canvas.restore();
            }

            if (state.renderer.activity.isTimerRunning()) {
                // Adding 999 before dividing rounds up to whole seconds, so 1 ms left shows 1 and
                // 1001 ms shows 2. Nothing is drawn once the remainder reaches 0 or below.
                long remaining_time = (state.renderer.activity.timerEndTime - System.currentTimeMillis() + 999) / 1000;
                if (remaining_time > 0) {
                    state.renderer.paint.setColor(state.renderer.activity.getResources().getColor(R.color.primary_color));
                    state.renderer.paint.setTextSize(density_2 * 60 + 0.5f);
                    state.renderer.paint.setTextAlign(Paint.Align.CENTER);

                    String remaining_time_s;
                    // Under a minute it shows bare seconds; otherwise it uses h:mm:ss, so 3725 s
                    // gives 5 s, 62 min, then 1:02:05.
                    if (remaining_time < 60) {
                        remaining_time_s = String.valueOf(remaining_time);
                    } else {
                        int secs = (int) (remaining_time % 60);
                        long remaining_time_mins = remaining_time / 60;
                        int mins = (int) (remaining_time_mins % 60);
                        long hours = remaining_time_mins / 60;
                        remaining_time_s = String.valueOf(hours) + ":" +
                                String.format(Locale.getDefault(), "%02d", mins) + ":" +
                                String.format(Locale.getDefault(), "%02d", secs);
                    }
                    Rect bounds = new Rect();
                    state.renderer.paint.getTextBounds(remaining_time_s, 0, remaining_time_s.length(), bounds);

                    canvas.save();
                    canvas.clipRect(0, canvas.getHeight() / 2 - SizeUtils.dp2px(50) - bounds.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 - SizeUtils.dp2px(50) + 10);
                    canvas.drawText(remaining_time_s, canvas.getWidth() / 2, canvas.getHeight() / 2 - SizeUtils.dp2px(50), state.renderer.paint);
                    canvas.restore();
                }

            }

            // The renderer extras are drawn after the grid and timer, so they end up on top of
            // them.
            state.renderer.drawExtras(canvas);
            SharedPreferences prefs = state.renderer.preferences;
            Boolean isStraighten = prefs.getBoolean("preference_straighten", false);
            // Level gauge: the canvas is rotated about its centre by the negated roll, minus 90
            // degrees in the 90 and 270 display rotations. It turns yellow when levelAngle, a
            // separate value from the rotation, is within 1 degree of zero.
            if (isStraighten && state.renderer.activity != null) {
                final float density = state.renderer.activity.getResources().getDisplayMetrics().density;
                final double mLevelAngle = state.renderer.activity.levelAngle;
                final int RADIUS_DP = 50;
                // R is 50 dp in pixels, rounded. The gauge is a circle of radius R/2 with side
                // lines from R/2 to 2R and vertical ticks from R/2 to R, all using integer halves.
                final int RADIUS_PX = (int) (RADIUS_DP * density + 0.5f);
                double angle = -state.renderer.activity.rollAngle;
                int rotation = state.renderer.activity.getWindowManager().getDefaultDisplay().getRotation();

                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    angle -= 90;
                }

                final float levelAngle = (float) angle;
                final int centerX = canvas.getWidth() / 2;
                final int centerY = canvas.getHeight() / 2;

                boolean isLevelled = (Math.abs(mLevelAngle - 0) <= 1);

                canvas.save();
                canvas.rotate(levelAngle, centerX, centerY);
                state.renderer.paint.setStyle(Paint.Style.STROKE);
                if (isLevelled) {
                    state.renderer.paint.setColor(Color.YELLOW);
                } else {
                    state.renderer.paint.setColor(Color.WHITE);
                }
                state.renderer.paint.setStrokeWidth(3);
                if (isStraighten) {
                    canvas.drawLine(centerX - RADIUS_PX * 2,
                            centerY,
                            centerX - RADIUS_PX / 2,
                            centerY,
                            state.renderer.paint);

                    canvas.drawLine(centerX,
                            centerY - RADIUS_PX,
                            centerX,
                            centerY - RADIUS_PX / 2,
                            state.renderer.paint);


                    canvas.drawCircle(centerX,
                            centerY,
                            RADIUS_PX / 2,
                            state.renderer.paint);

                    canvas.drawLine(centerX + RADIUS_PX / 2,
                            centerY,
                            centerX + RADIUS_PX * 2,
                            centerY,
                            state.renderer.paint);

                    canvas.drawLine(centerX,
                            centerY + RADIUS_PX / 2,
                            centerX,
                            centerY + RADIUS_PX,
                            state.renderer.paint);
                }
                // The paint is the renderer's shared object, so its alpha and FILL style are put
                // back before later drawing uses it.
                state.renderer.paint.setAlpha(255);
                state.renderer.paint.setStyle(Paint.Style.FILL);
                canvas.restore();
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 1080 with aspectRatio 0.75 gives height 1440. The result of
        // super.onMeasure is always replaced, with the raw spec sizes used when either ratio field
        // is 0.
        if (this.ratioWidth != 0 && this.ratioHeight != 0) {
            final double aspectRatio = width / this.aspectRatio;
            this.setMeasuredDimension(width, (int) aspectRatio);
        } else {
            this.setMeasuredDimension(width, height);
        }
    }
}
