/*
 * Plays one saved video file full-screen with ExoPlayer and lets the user grab a still frame from
 * it. onCreate reads the path, sizes the frame to the screen width using the video's aspect ratio,
 * prepares the player and wires every control. surfaceCreated then attaches the surface and starts
 * playback. The flags playing, ended and loopEnabled are shared by the play button, seek bar,
 * speed buttons, lifecycle methods and the player's state callback, and must be updated together.
 * A Handler polls the position for the label and seek bar. showShotDialog grabs a frame, shows it,
 * writes it to a DCIM folder 200 ms later, and lets delete, save, share or a plain dismiss decide
 * whether the file is kept.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.toast.AppToast;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Full-screen preview of one saved video, passed in the "saved_media_file" extra. It offers
 * play/pause, looping, six fixed playback speeds, a details dialog and a still-frame grab that is
 * saved into DCIM. It also receives the player's error and state callbacks through the
 * Player.EventListener interface.
 */
public class S10CamerahdVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;
    private Uri videoUri;
    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView shootButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    /**
     * Six speed labels, set up in onCreate: the one tapped last is tinted 0xfff7b735 and the other
     * five are set to white.
     */
    TextView speed05View;
    TextView speed075View;
    TextView speed1View;
    TextView speed125View;
    TextView speed15View;
    TextView speed2View;
    /**
     * Shows video_play while the player is meant to run and video_pause while it is paused or
     * ended, so the icon mirrors the current state.
     */
    ImageView playButton;
    ImageView loopButton;

    SimpleExoPlayer player;
    /**
     * True while playback is meant to run. The play button reads it to choose between pause and
     * resume.
     */
    boolean playing = true;
    /**
     * Set only by the STATE_ENDED callback when looping is off. Every action that restarts from 0
     * clears it, so the play button, onResume and onPause treat an ended video differently from a
     * paused one.
     */
    boolean ended;
    /**
     * Read in the STATE_ENDED callback: when true, the video restarts from 0 instead of stopping.
     */
    boolean loopEnabled;

    String videoFilePath;
    /**
     * Formats the MediaStore DATE_TAKEN milliseconds in the device's default time zone for the
     * details dialog.
     */
    SimpleDateFormat dateFormat;
    /**
     * Formats millisecond positions and durations as minutes and seconds. Because the time zone is
     * UTC, a duration of 75,000 ms shows as 01:15.
     */
    SimpleDateFormat durationFormat;
    /**
     * Gives grabbed frames names such as IMG_yyyyMMdd_HHmmss.jpg. Two grabs within the same second
     * get the same name and the second overwrites the first.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * These four fields are filled only by the details dialog's MediaStore scan. They keep their
     * last values, or null and 0, when no row matches the file.
     */
    String videoName;
    String videoDateTaken;
    String videoSize;
    long videoDuration;
    String videoDataPath;
    /**
     * Pixel size of the first frame read in onCreate. It is used for the layout ratio and shown as
     * width and height in the details dialog.
     */
    float videoWidth;
    float videoHeight;
    /**
     * Absolute path of the frame written by the delayed save task. It is null until that task
     * runs, and every dialog button reads it.
     */
    String shotImagePath;
    /**
     * Set by each of the three dialog buttons before they dismiss, so that onDismiss keeps the
     * shot. onDismiss clears it again for the next dialog.
     */
    boolean actionTaken = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video);
            // The same string serves as a Uri for ExoPlayer, a file path for
            // MediaMetadataRetriever, and the value matched against MediaStore DATA.
            videoFilePath = getIntent().getStringExtra("saved_media_file");
            videoUri = Uri.parse(videoFilePath);
            videoFrame = (FrameLayout) findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) findViewById(R.id.surface_view);
            dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            durationFormat = new SimpleDateFormat("mm:ss");
            // UTC keeps a position of 0 formatting as 00:00 in every time zone, since the Date
            // values here are durations, not clock times.
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            cancelButton = (ImageView) findViewById(R.id.btn_cancel);
            infoButton = (ImageView) findViewById(R.id.btn_info);
            playButton = (ImageView) findViewById(R.id.btn_play);
            loopButton = (ImageView) findViewById(R.id.btn_loop);
            shootButton = (ImageView) findViewById(R.id.btn_shoot);
            seekBar = (SeekBar) findViewById(R.id.video_sb);
            positionText = (TextView) findViewById(R.id.video_position_text);
            durationText = (TextView) findViewById(R.id.video_duration_text);
            speed05View = (TextView) findViewById(R.id.speed_0_5);
            speed075View = (TextView) findViewById(R.id.speed_0_75);
            speed1View = (TextView) findViewById(R.id.speed_1);
            speed125View = (TextView) findViewById(R.id.speed_1_25);
            speed15View = (TextView) findViewById(R.id.speed_1_5);
            speed2View = (TextView) findViewById(R.id.speed_2);

            String videoFile = videoFilePath;
            // Reads one frame to learn the video's pixel size. If no frame can be read, the
            // resulting exception reaches the outer catch and the activity finishes.
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoFile);
            Bitmap videoBitmap = media.getFrameAtTime();
            media.release();
            videoWidth = videoBitmap.getWidth() * 1.0f;
            videoHeight = videoBitmap.getHeight() * 1.0f;
            // The height-to-width ratio scales the frame to the full screen width. For a 1280x720
            // frame on a 1080-pixel-wide screen, the ratio is 0.5625 and the height becomes
            // round(607.5) = 608.
            float videoRate = videoHeight / videoWidth;
            RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
            flp.width = ScreenUtils.getScreenWidth();
            flp.height = Math.round(ScreenUtils.getScreenWidth() * videoRate);
            videoFrame.setLayoutParams(flp);

            // Playback waits for surfaceCreated, because the player has no surface to draw on
            // before then.
            surfaceView.getHolder().addCallback(this);

            // The player is prepared here but starts only once a surface exists. The same build
            // sequence is repeated in onRestart.
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoUri);
            player.prepare(videoSource);
            // Registers this activity for the onPlayerError and onPlaybackStateChanged callbacks
            // further down. releasePlayer removes it with removeListener(this).
            player.addListener(this);

            // Closes the activity with the same exit animation as the back key in onKeyDown.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            });

            // Builds the details dialog each time it is tapped. Metadata comes from MediaStore,
            // while width and height come from the frame read in onCreate. Any exception skips the
            // dialog silently.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The WIDTH and HEIGHT columns are requested but never read. The dialog
                        // shows the frame's size instead.
                        final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                        File videoFile = new File(videoFilePath);
                        if (cursor != null) {
                            // Every external video row is scanned with no selection. The fields
                            // take their values from the last row whose DATA equals the path, and
                            // stay unchanged if no row matches.
                            while (cursor.moveToNext()) {
                                String currMediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (videoFile.getPath().equals(currMediaPath)) {
                                    videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    videoDateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                    videoSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    videoDataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                }
                            }
                            cursor.close();
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(S10CamerahdVideoActivity.this);
                        View view = View.inflate(S10CamerahdVideoActivity.this, R.layout.dialog_detail, null);
                        builder.setView(view);
                        final TextView nameView = (TextView) view.findViewById(R.id.title);
                        TextView addressView = (TextView) view.findViewById(R.id.address);
                        addressView.setVisibility(View.GONE);
                        final TextView timeView = (TextView) view.findViewById(R.id.time);
                        final TextView widthView = (TextView) view.findViewById(R.id.width);
                        final TextView heightView = (TextView) view.findViewById(R.id.height);
                        TextView durationView = (TextView) view.findViewById(R.id.duration);
                        durationView.setVisibility(View.VISIBLE);
                        final TextView sizeView = (TextView) view.findViewById(R.id.size);
                        final TextView pathView = (TextView) view.findViewById(R.id.path);
                        LinearLayout okButton = (LinearLayout) view.findViewById(R.id.ok);
                        // Strips the text from the last dot onward, so "VID_1.mp4" shows as
                        // "VID_1". A null name is shown as the text "null".
                        if (null != videoName) {
                            if (videoName.contains(".")) {
                                videoName = videoName.substring(0, videoName.lastIndexOf("."));
                            }
                        }
                        nameView.setText(getResources().getString(R.string.image_title) + ": " + videoName);
                        try {
                            // If DATE_TAKEN is null or not numeric, Long.valueOf throws and the
                            // label reads "failure".
                            timeView.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(videoDateTaken)));
                        } catch (Exception e) {
                            timeView.setText(getResources().getString(R.string.image_time) + ": failure");
                        }
                        widthView.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        heightView.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // Only minutes and seconds are formatted, so a duration of 3,725,000 ms is
                        // shown as 02:05.
                        durationView.setText(getResources().getString(R.string.video_duration) + ": " + durationFormat.format(new Date(videoDuration)));
                        if (null != videoSize) {
                            // Uses integer division by 1024 twice. 5,242,880 bytes gives 5120 KB,
                            // which is over 1024, so it shows as 5 MB. 1,048,576 bytes gives
                            // exactly 1024 KB, which fails the test and shows as 1024 KB.
                            if (Long.valueOf(videoSize) / 1024 > 1024) {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(videoSize) / 1024 / 1024 + " MB");
                            } else {
                                sizeView.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(videoSize) / 1024 + " KB");
                            }
                        } else {
                            sizeView.setText(getResources().getString(R.string.image_size) + ": failure");
                        }
                        pathView.setText(getResources().getString(R.string.image_path) + ": " + videoDataPath);
                        final Dialog dialog = builder.create();
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // The back key dismisses the dialog, but touches outside it do not, so the
                        // OK layout or back is the only way out.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
            });

            // Cycles through three states. When ended, playback restarts from 0. When playing, it
            // pauses. Otherwise it resumes. The flags and icon change together with the player in
            // each branch.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ended) {
                        ended = false;
                        playing = true;
                        if (player != null) {
                            player.seekTo(0L);
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_play);
                        }
                    } else if (playing) {
                        playing = false;
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_pause);
                        }
                    } else {
                        playing = true;
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.video_play);
                        }
                    }
                }
            });

            // Only toggles the flag and its icon. The flag takes effect the next time the player
            // reports STATE_ENDED.
            loopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loopEnabled) {
                        loopEnabled = true;
                        loopButton.setImageResource(R.drawable.ic_video_loop_select);
                    } else {
                        loopEnabled = false;
                        loopButton.setImageResource(R.drawable.ic_video_loop);

                    }
                }
            });

            // Does nothing once releasePlayer has set player to null, for example after a playback
            // error.
            shootButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // Once ended, getDuration() is used as the grab time instead of
                        // getContentPosition(). The frame is taken from the file, not from the surface.
                        if (ended) {
                            showShotDialog(videoFilePath, player.getDuration());
                        } else {
                            showShotDialog(videoFilePath, player.getContentPosition());
                        }
                    }
                }
            });

            // Because the handler sets progress many times a second, the fromUser test is what
            // keeps those updates from being treated as seeks.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (player != null) {
                            // Progress is in the same millisecond units as setMax(duration) in the
                            // STATE_READY callback. Any drag also resumes playback and clears the
                            // ended state.
                            player.seekTo(progress);
                            player.setPlayWhenReady(true);
                            playing = true;
                            ended = false;
                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.video_play);
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Each speed button applies its rate, restarts the video from 0, marks it playing and
            // not ended, and retints the six labels. The play button icon is left as it was.
            speed05View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(0.5f);
                        player.setPlaybackParameters(parameters);
                        // Changing the speed always restarts from the beginning rather than
                        // keeping the current position.
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(0xfff7b735);
                        speed075View.setTextColor(Color.WHITE);
                        speed1View.setTextColor(Color.WHITE);
                        speed125View.setTextColor(Color.WHITE);
                        speed15View.setTextColor(Color.WHITE);
                        speed2View.setTextColor(Color.WHITE);
                    }
                }
            });

            speed075View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(0.75f);
                        player.setPlaybackParameters(parameters);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(Color.WHITE);
                        speed075View.setTextColor(0xfff7b735);
                        speed1View.setTextColor(Color.WHITE);
                        speed125View.setTextColor(Color.WHITE);
                        speed15View.setTextColor(Color.WHITE);
                        speed2View.setTextColor(Color.WHITE);
                    }
                }
            });

            speed1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(1f);
                        player.setPlaybackParameters(parameters);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(Color.WHITE);
                        speed075View.setTextColor(Color.WHITE);
                        speed1View.setTextColor(0xfff7b735);
                        speed125View.setTextColor(Color.WHITE);
                        speed15View.setTextColor(Color.WHITE);
                        speed2View.setTextColor(Color.WHITE);
                    }
                }
            });

            speed125View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(1.25f);
                        player.setPlaybackParameters(parameters);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(Color.WHITE);
                        speed075View.setTextColor(Color.WHITE);
                        speed1View.setTextColor(Color.WHITE);
                        speed125View.setTextColor(0xfff7b735);
                        speed15View.setTextColor(Color.WHITE);
                        speed2View.setTextColor(Color.WHITE);
                    }
                }
            });

            speed15View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(1.5f);
                        player.setPlaybackParameters(parameters);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(Color.WHITE);
                        speed075View.setTextColor(Color.WHITE);
                        speed1View.setTextColor(Color.WHITE);
                        speed125View.setTextColor(Color.WHITE);
                        speed15View.setTextColor(0xfff7b735);
                        speed2View.setTextColor(Color.WHITE);
                    }
                }
            });

            speed2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        PlaybackParameters parameters = new PlaybackParameters(2f);
                        player.setPlaybackParameters(parameters);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        speed05View.setTextColor(Color.WHITE);
                        speed075View.setTextColor(Color.WHITE);
                        speed1View.setTextColor(Color.WHITE);
                        speed125View.setTextColor(Color.WHITE);
                        speed15View.setTextColor(Color.WHITE);
                        speed2View.setTextColor(0xfff7b735);
                    }
                }
            });

            // Clears the window background, so only the activity's own views are drawn behind the
            // video.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            // Any failure during setup closes the activity instead of showing a half-wired screen.
            // This covers an unreadable file or a frame that cannot be read.
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Attaches the surface, then restarts from 0 with play enabled each time a new surface
            // is created.
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0L);
            player.setPlayWhenReady(true);
            // Resets the label at once. The real position arrives with the first STATE_READY callback.
            positionText.setText(durationFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Polling loop for the position label and seek bar. It is started by STATE_READY, reschedules
     * itself 1 ms later, and stops when a removeMessages(0) call clears the pending message or
     * when player is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (player != null) {
                    long position = player.getCurrentPosition();
                    positionText.setText(durationFormat.format(new Date(position)));
                    // The position is cast to int to match seekBar.setMax, which is also set in
                    // milliseconds.
                    seekBar.setProgress((int) position);
                    // Clears any queued message before queuing the next one. Because STATE_READY
                    // can start the loop again, this keeps only one update chain alive.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1);
                }
            }
        }
    };

    @Override
    public final void onPlayerError(ExoPlaybackException exoPlaybackException) {
        releasePlayer();
        AppToast.makeText(this, "error").show();
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_READY:
                // READY is reported again after seeks and restarts, so the seek bar range, both
                // labels and the polling loop are refreshed each time.
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(durationFormat.format(new Date(position)));
                    durationText.setText(durationFormat.format(new Date(duration)));
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    handler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            case Player.STATE_ENDED:
                // With looping on, the end is turned straight into a restart from 0, and ended
                // never becomes true.
                if (loopEnabled) {
                    if (player != null) {
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    playing = true;
                    ended = false;
                } else {
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                    // Marks the end for the play, shoot and lifecycle code. The polling loop is
                    // stopped 100 ms later rather than at once, so the last ticks can still bring
                    // the labels up to the final position.
                    ended = true;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.removeMessages(0);
                            }
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player is rebuilt on return to the activity from the same URI. The existing surface holder
        // is reused because surfaceCreated may not fire again.
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);
        player.prepare(videoSource);
        player.addListener(this);
        // The order matters: prepare, then add the listener, then set the surface. This gives the
        // new player the same callbacks and display as the one built in onCreate.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0L);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("S10CamerahdVideoActivity");
        MobclickAgent.onPause(this);
        try {
            // An ended video is left alone, so onResume can tell it apart and restart it from 0.
            if (!ended) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.video_pause);
                }
            }
        } catch (OutOfMemoryError e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("S10CamerahdVideoActivity");
        MobclickAgent.onResume(this);
        if (ended) {
            if (player != null) {
                player.seekTo(0L);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        } else {
            // This branch enables play without checking the playing flag, so a video paused before
            // leaving starts playing again on return.
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        videoUri = null;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Safe to call more than once: after the first call player is null and later calls do nothing.
     * Used by onPlayerError, onRestart and onDestroy.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(S10CamerahdVideoActivity.this);
            // Clearing the field is what every player != null guard in the listeners, the handler
            // and the lifecycle methods relies on.
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            boolean navigationBarExists = false;
            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            if (decorView != null) {
                for (int i = 0; i < decorView.getChildCount(); i++) {
                    decorView.getChildAt(i).getContext().getPackageName();
                    // Children with the id -1 (no id) are skipped before the id is looked up by
                    // resource name.
                    if (decorView.getChildAt(i).getId() != -1 && "navigationBarBackground".equals(getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
                        navigationBarExists = true;
                        break;
                    }
                }
            }
            if (navigationBarExists && Build.VERSION.SDK_INT >= 21) {
                com.blankj.utilcode.util.BarUtils.setNavBarColor(this, Color.BLACK);
            }
        }
    }

    /**
     * Here t is a position in milliseconds. The frame is read from the file at path, shown in a
     * dialog, and written to DCIM by a task that runs 200 ms later. If no frame is returned,
     * nothing is shown. Any exception is swallowed.
     */
    public final void showShotDialog(String path, long t) {
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(path);
            // MediaMetadataRetriever expects microseconds, so 2,500 ms becomes 2,500,000.
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, which can differ from the frame
            // on screen.
            final Bitmap bitmap = media.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            media.release();
            if (bitmap != null) {
                // No shot of this dialog is written yet, so no button acts on the previous one.
                shotImagePath = null;
                View contentView = View.inflate(S10CamerahdVideoActivity.this, R.layout.dialog_shoot, null);
                final ImageView imageImage = (ImageView) contentView.findViewById(R.id.shoot_image);
                final ImageView deleteView = (ImageView) contentView.findViewById(R.id.shoot_delete);
                final ImageView saveView = (ImageView) contentView.findViewById(R.id.shoot_save);
                final ImageView shareView = (ImageView) contentView.findViewById(R.id.shoot_share);
                // A plain Dialog with a transparent window background, so only the inflated layout
                // is visible.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(contentView);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform title divider by name and makes it transparent if the
                // dialog has one.
                View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (null != divider) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                imageImage.setImageBitmap(bitmap);
                // Removes the written shot: its MediaStore row first, then a rescan of the path,
                // then the file itself. The dialog is dismissed whether or not that work succeeds.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionTaken = true;
                        try {
                            // shotImagePath is assigned only when the 200 ms save task runs.
                            // Before that it is null and nothing is deleted.
                            final File file = new File(shotImagePath);
                            if (file.exists()) {
                                final String[] columns = {MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DATA};
                                // Scans every external image row to find the one whose DATA equals
                                // the file path, then deletes that row by _ID and stops at the
                                // first match.
                                Cursor cursor = getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        columns, null, null, null);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String currMediaPath = cursor
                                                .getString(cursor
                                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                        if (currMediaPath != null
                                                && currMediaPath.equals(file.getPath())) {
                                            String id = cursor
                                                    .getString(cursor
                                                            .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                            getContentResolver()
                                                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                            MediaStore.Images.ImageColumns._ID + "="
                                                                    + id, null);
                                            break;
                                        }
                                    }
                                    cursor.close();
                                }
                                // The scanner connects asynchronously and keeps itself alive
                                // through its connection, so nothing here needs to hold the
                                // instance.
                                new MediaScanner(getApplicationContext(),
                                        file.getPath());
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                });
                // Keeps the file and announces its path locally with the refresh_video_shoot_image
                // action. If the save task has not run yet, the path extra is null.
                saveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionTaken = true;
                        Intent intent = new Intent();
                        intent.setAction("refresh_video_shoot_image");
                        intent.putExtra("video_shoot_image_path",
                                shotImagePath);
                        android.support.v4.content.LocalBroadcastManager
                                .getInstance(S10CamerahdVideoActivity.this).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                // Shares the shot through the system chooser, then sends the same local refresh
                // broadcast as save. A missing file still opens the chooser, but without a stream.
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionTaken = true;
                        try {
                            final Intent intent = new Intent(
                                    Intent.ACTION_SEND);
                            File file = new File(shotImagePath);
                            if (file.exists() && file.isFile()) {
                                // On Android N and later the file is shared as a content Uri. It
                                // looks for an existing MediaStore row for the path and inserts a
                                // new row when none is found.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.setType("image/*");
                                    Uri uri = null;

                                    String filePath = file.getAbsolutePath();

                                    // Unlike the delete path, this query filters by DATA in SQL,
                                    // and only the first matching row's _ID is used.
                                    Cursor cursor = getContentResolver().query(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            new String[]{MediaStore.Images.Media._ID},
                                            // where
                                            MediaStore.Images.Media.DATA + "=? ",
                                            // whereArgs
                                            new String[]{filePath}, null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        // 如果已经存在相册中
                                        int id = cursor.getInt(cursor
                                                .getColumnIndex(MediaStore.MediaColumns._ID));
                                        Uri baseUri = Uri
                                                .parse("content://media/external/images/media");
                                        cursor.close();
                                        uri = Uri.withAppendedPath(baseUri,
                                                String.valueOf(id));
                                    } else {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                        // 判断文件是否存在，若存在则插入到图库
                                        if (file.exists()) {
                                            ContentValues values = new ContentValues();
                                            values.put(
                                                    MediaStore.Images.Media.DATA,
                                                    filePath);
                                            // If the insert fails, uri stays null and the intent
                                            // is sent with a null stream.
                                            uri = getContentResolver().insert(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    values);
                                        }
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    // Below Android N a plain file Uri is attached directly.
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                }
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.image_share));
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "");
                            // The chooser is started as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            S10CamerahdVideoActivity.this.startActivity(Intent.createChooser(
                                    intent,
                                    getResources().getString(
                                            R.string.image_share)));
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent();
                        intent.setAction("refresh_video_shoot_image");
                        intent.putExtra("video_shoot_image_path",
                                shotImagePath);
                        android.support.v4.content.LocalBroadcastManager
                                .getInstance(S10CamerahdVideoActivity.this).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                // Cancelling the dialog without using any button throws the shot away, deleting
                // both its row and its file. After a button has been used, this only resets
                // actionTaken for the next dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // If the dialog closes before the 200 ms save, shotImagePath is still
                        // null. new File(null) then throws, the catch skips the deletion, and the
                        // save task returns early because the dialog is no longer showing.
                        if (!actionTaken) {
                            try {
                                final File file = new File(shotImagePath);
                                if (file.exists()) {
                                    final String[] columns = {MediaStore.Images.Media._ID,
                                            MediaStore.Images.Media.DATA};
                                    Cursor cursor = getContentResolver().query(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            columns, null, null, null);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            String currMediaPath = cursor
                                                    .getString(cursor
                                                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                            if (currMediaPath != null
                                                    && currMediaPath.equals(file.getPath())) {
                                                String id = cursor
                                                        .getString(cursor
                                                                .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                getContentResolver()
                                                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                MediaStore.Images.ImageColumns._ID + "="
                                                                        + id, null);
                                                break;
                                            }
                                        }
                                        cursor.close();
                                    }
                                    new MediaScanner(getApplicationContext(),
                                            file.getPath());
                                    file.delete();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            actionTaken = false;
                        }
                    }
                });
                // The window attributes are read only after show(), then set to the screen width
                // minus 30 dp, wrap-content height and vertical centering.
                try {
                    dialog.show();
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30.0f);
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    p.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(p);
                } catch (Exception e) {
                }
                // The save is delayed by 200 ms, after the dialog has been shown, and runs on the
                // main thread.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog closed before this runs keeps no shot.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        // Each branch compares the app's package name with a fixed value. A match
                        // picks the shared DCIM/Camera folder when
                        // StorageSettings.useCameraFolder() is true, and otherwise a per-package
                        // folder under DCIM. The first matching branch wins.
                        String customPath = null;
                        if ("com.selfieforphonex.oscamera".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "s9 camera";
                        } else if ("com.camera.x".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera X";
                        } else if ("com.camerahd.camerax".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "miSelfie S10+";
                        } else if ("com.renbenix.camerahd".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
                        } else if ("com.selfieforphonex.oscamera".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "one hw camera";
                        } else if ("com.selfieforphonex.oscamera".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "cool mi camera";
                        } else if ("com.selfieforphonex.oscamera".equals(getPackageName())) {
                            customPath = com.base.common.storage.StorageSettings.useCameraFolder() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "os13 camera";
                        }
                        // Missing parent folders are created before the file is opened for
                        // writing.
                        File saveDir = new File(customPath);
                        if (!saveDir.exists()) {
                            saveDir.mkdirs();
                        }
                        File saveFile = new File(saveDir, "IMG_"
                                + fileNameFormat.format(new Date()) + ".jpg");
                        // The path is published before the write, so a button tapped during the
                        // write sees the new path.
                        shotImagePath = saveFile.getAbsolutePath();
                        try {
                            FileOutputStream foutput = new FileOutputStream(
                                    shotImagePath);
                            // JPEG at quality 100. The stream is closed either way. Any
                            // exception skips the MediaStore insert, but a partly written file may
                            // remain.
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        foutput);
                                foutput.flush();
                            } finally {
                                foutput.close();
                            }
                            Context context = getApplicationContext();
                            String absolutePath = shotImagePath;

                            if (TextUtils.isEmpty(absolutePath)) {
                                return;
                            }

                            if (null != context) {
                                // The two values are MIME_TYPE and DATA, which is why the capacity
                                // is 2.
                                ContentValues values = new ContentValues(2);
                                String fileFormat = "";
                                // Takes the extension after the last dot, as long as the dot is
                                // not the last character. For IMG_…jpg this gives "jpg", so the
                                // MIME type becomes image/jpg. jpeg is used only when there is no
                                // extension.
                                if (absolutePath != null && absolutePath.length() > 0) {
                                    int lastPoi = absolutePath.lastIndexOf('.');
                                    if (lastPoi >= 0 && lastPoi < absolutePath.length() - 1) {
                                        fileFormat = absolutePath.substring(lastPoi + 1);
                                    }
                                }
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE,
                                        "image/" + (TextUtils.isEmpty(fileFormat) ? "jpeg"
                                                : fileFormat));
                                values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                                context.getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // After the direct insert, the path is also handed to the media
                                // scanner so that MediaStore records the written file.
                                new MediaScanner(context, absolutePath);
                            }

                        } catch (Exception e) {

                        }
                    }
                }, 200);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the media scanner to index one file path. The constructor connects, the connection
     * callback starts the scan, and the completion callback disconnects. Each instance is used for
     * a single scan.
     */
    public static final class MediaScanner implements
            MediaScannerConnection.MediaScannerConnectionClient {
        private String filePath;
        private MediaScannerConnection mediaScannerConnection;

        public MediaScanner(Context context, String filePath) {
            this.filePath = filePath;
            mediaScannerConnection = new MediaScannerConnection(context, this);
            // connect() returns immediately. scanFile can only be called from
            // onMediaScannerConnected, once the connection exists.
            mediaScannerConnection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file itself.
            mediaScannerConnection.scanFile(filePath, null);
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            // Disconnects after the single scan, so the connection does not stay open.
            mediaScannerConnection.disconnect();
        }
    }
}
