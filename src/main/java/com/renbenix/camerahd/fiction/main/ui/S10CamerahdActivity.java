/*
 * The camera screen. onCreate restores the saved settings and screen shape, builds the GL preview
 * with its overlay, the handlers and the helper objects, wires the controls, and then lays out the
 * last saved mode. onResume opens the camera and registers the level sensor and the premium
 * receiver; onPause stops any running recording, saves the settings and releases all of this
 * again. A mode switch is split into static steps: startModeSwitch locks ModeChecker and posts to
 * modeHandler, and updateMask on maskHandler polls until the switch has unlocked before it hides
 * the mask. Static fields such as isCameraReady, isFullScreenRatio, the focus-shot rectangle and
 * the recording flags are shared with the listener classes and the overlay.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.image.singleselector.S10CamerahdVideoActivity;
import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.camera.CameraSession;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterFactory;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterNames;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterType;
import com.renbenix.camerahd.fiction.main.glessential.CameraState;
import com.renbenix.camerahd.fiction.main.glessential.GLRender;
import com.renbenix.camerahd.fiction.main.indicator.IndicatorView;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.sticker.StickerView;
import com.renbenix.camerahd.fiction.main.ui.module.CollageIndicatorView;
import com.renbenix.camerahd.fiction.main.ui.module.TakePhotoButton;
import com.renbenix.camerahd.fiction.main.util.AppUtils;
import com.renbenix.camerahd.fiction.main.util.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The camera screen. It builds the preview (one GLSurfaceView rendered by GLRender, with the
 * CanvasView overlay), opens the camera through CameraSession and CameraState, and joins every
 * listener, runnable and handler of the ui package to the view or handler it serves.
 */
public class S10CamerahdActivity extends Activity {
    /**
     * The thirteen option names, in the order settingValues stores them; each slot holds the name
     * plus "_on" or "_off", so index 1 is HDR, 3 touch, 11 face and 12 night, the indices that
     * capture and OptionPanel read.
     */
    static final List<String> SETTING_SLOTS = Arrays.asList("timer", "hdr", "grid", "touch", "level", "mirror",
            "stamp", "watermark", "location", "sound", "beauty", "face", "night");
    /**
     * Display names that chooseFilter blocks unless "is_remove_ad" or "is_prime_month" is set;
     * they are matched against FilterNames.getName, so a filter whose name changes there drops out
     * of this list.
     */
    static final String[] PREMIUM_FILTERS = {"Nostalgia", "Pink", "Oslo", "Rococo", "Rise", "Rosy", "Romance",
            "Skin Whiten", "Sweets", "Sakura"};

    /**
     * Set by openCamera from whether a camera object exists, and cleared by closeCamera; the ratio
     * button, capture, the burst loop and food mode check it before they touch the camera.
     */
    public static boolean isCameraReady;
    /**
     * Ratio of mode index 3: true means "fs", false "4x3"; RatioClickListener flips it, onCreate
     * restores it from "is_ratio_fs_when_exit_app" and savePreferences stores it.
     */
    public static boolean isFullScreenRatio;
    /**
     * These four floats are the focus frame's bounds in preview coordinates, written by
     * showFocusFrame and zeroed by clearFocus when the frame's delay runs out.
     */
    public static float focusShotLeft;
    public static float focusShotTop;
    public static float focusShotRight;
    public static float focusShotBottom;
    /**
     * Long side over short side of the display, set in onCreate; above 1.8 the tall shutter art is
     * used, so 2340x1080 (about 2.17) gets it and 1920x1080 (about 1.78) does not.
     */
    public static double screenRatio;
    /** True while a recording runs: the shutter view then pauses and resumes it. */
    public static boolean videoTimerEnabled;
    /** True while a recording is paused; the overlay then keeps the time label as it is. */
    public static boolean videoPaused;
    /**
     * True only when processing ends while a saved path exists (setProcessing); saveResult clears
     * it again.
     */
    public static boolean canSave;
    /**
     * Created on the first playFeedback call and then reused; being static, it is shared by every
     * instance of the activity.
     */
    private static MediaActionSound feedbackSound;

    /**
     * The activity itself, set in onCreate.
     */
    public Context context;
    public GLRender glRender;
    public GLSurfaceView glSurfaceView;
    public CameraSession cameraSession;
    public CameraState cameraState;
    public StorageHelper storageHelper;
    public OrientationTracker orientationTracker;
    public Bitmap previewBitmap;
    /**
     * Thirteen strings in SETTING_SLOTS order, filled in onCreate and stored comma-joined by
     * savePreferences.
     */
    public List<String> settingValues;
    /**
     * True for a shot taken in mode 4 (takePhoto); preparePhotoMode clears it.
     */
    public boolean captureFromPreview;
    /**
     * Mirrors option slot 11; applyFaceTracking sets it together with starting or stopping the
     * renderer.
     */
    public boolean faceTrackingEnabled;
    /**
     * Set when message 275 reaches handleUiMessage and cleared by onRecordingStop; onPause and
     * applyPictureSettings check it.
     */
    public boolean isVideoRecording;
    CanvasView canvasView;
    CollageBuilder collageBuilder;
    PreviewPanel previewPanel;
    FlashHelper flashHelper;
    ZoomController zoomController;
    OptionPanel panelView;
    FilterAdapter filterAdapter;
    FilterPicker filterPicker;
    IndicatorView modeIndicator;
    StickerView stickerView;
    final RectF focusShotRect = new RectF();
    ObjectAnimator blinkAnimator;
    /**
     * Both handlers are ModeMaskHandler: maskHandler runs on the main looper for the mask views,
     * modeHandler on modeThread, where startModeSwitch sends message 1.
     */
    ModeMaskHandler maskHandler;
    ModeMaskHandler modeHandler;
    HandlerThread modeThread;
    /**
     * delayHandler runs the timed runnables (countdown, focus clear, text hide, front light);
     * uiHandler feeds message 275 to handleUiMessage; shotHandler feeds message 0 to
     * handleShotMessage for the repeating shots.
     */
    Handler delayHandler;
    Handler uiHandler;
    Handler shotHandler;
    /**
     * Set to updateMask in onCreate; updateMask reposts this same object every 50 ms while it
     * waits.
     */
    Runnable maskUpdateTask;
    /**
     * Runnables are kept in fields so removeCallbacks can find the exact object that was posted; a
     * new lambda at each call would never match the pending one.
     */
    final Runnable countdownTask = this::onCountdownFinished;
    final Runnable clearFocusTask = this::clearFocus;
    final Runnable hideTextTask = () -> findViewById(R.id.text_toast).setVisibility(View.GONE);
    /** Both filter pickers broadcast "show_prime_view" for a premium filter without a purchase. */
    final BroadcastReceiver primeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            showText(getString(R.string.premium_filter));
        }
    };
    SensorManager sensorManager;
    /**
     * Registered for the accelerometer in onResume, when the device has one, and removed in
     * onPause.
     */
    final SensorEventListener levelListener = new LevelListener();

    ImageView compareButton, exposureButton, flashButton, frontFlashButton, moreButton, ratioButton;
    ImageView shutterImage, shutterView, switchCameraButton, toolbarIcon, thumbnailView;
    View exitModeButton, filterListLayout, filterBarLayout, filterEntryView, filterTitleView, filterCloseView;
    View filterIcon, filterPanel, firstZoomLensView, secondZoomLensView, flashIcon, focusFrame, meterFrame;
    View lockFrame, loadingView, mainBottomLayout, mainTopLayout, stickerBottomLayout, stickerTopLayout;
    View modeIndicatorLayout, modeMenuButton, moreOptionsPanel, nightView, panelButton, popupView, proHint;
    View proLabel, proPanel, proSettingsBar, proSettingsPanel, recordIndicator, settingsPanel;
    View videoControlsView, zoomLensLayout, zoomToggleButton, tipsView, guideView, effectToolbar, proButton;
    View frontFlashBox, floatingButton;
    TextView modeLabel, timerText, zoomIndicator;
    SeekBar filterSeekBar, beautySeekBar, whitenSeekBar, proExposureSeekBar;

    /**
     * One of the four keys of getFlashIconMap; openCamera passes it to the camera only for the
     * rear camera and gives the front camera "flash_off".
     */
    String flashMode = "flash_off";
    /**
     * The flash to restore when food mode ends; setFoodMode records it only when food mode turns
     * on from off, so a repeated enable does not overwrite it with the food flash.
     */
    String flashModeBeforeFood = "flash_off";
    /**
     * "front_flash_off", "front_flash_on" (the screen lights up for each shot in capture) or
     * "front_led_on" (the light shows as soon as the front camera opens).
     */
    String frontFlashMode = "front_flash_off";
    /**
     * Path of the last photo or video written; setProcessing allows saving only once it is set.
     */
    String lastSavedPath;
    /**
     * The default camera setting applyPictureSettings last acted on; a different stored value is
     * what counts as a change.
     */
    String defaultCamera;
    Object lastFilterSnapshot;
    String lastFilterName;
    long lastSettingsClickTime;
    /**
     * Wall clock time of message 275, the moment the recording started for the user.
     */
    long recordStartTime;
    /**
     * Wall clock time in milliseconds at which the self-timer shot is due.
     */
    long timerEndTime;
    /**
     * rollAngle is the accelerometer roll in degrees from LevelListener; levelAngle is its
     * absolute value modulo 90.
     */
    double levelAngle;
    double rollAngle;
    /**
     * Shots taken in the current held burst; shown in timerText and reset when message 0 arrives
     * after manual recording has ended.
     */
    int shotCount;
    /**
     * locked mirrors setProcessing and makes takePhoto ignore presses while a shot is being
     * processed.
     */
    boolean locked, zoomActive, isEffectPanelShowing, isSpecialModeOn, isFoodMode, hideModeMenuButton;
    boolean videoMode, recordPending, photoSaved, generatedReady, filterApplied, hasEffect, randomPending;
    boolean isFilterListCollapsed, isFastSwitch, panelVisible, videoLayoutApplied, photoFeatureActive;
    boolean zoomLensHidden, fixedZoomEnabled, photoModeRatioSet, proModeRatioSet, squareModeRatioSet;
    /**
     * Set once setUpVideoProMode has run for index 4 or 5; prepareModeLayout calls it only while
     * the flag of the new mode is still false.
     */
    boolean videoModeRatioSet, videoProModeReady, slowMotionModeReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        context = this;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Math.max(1, ...) keeps a zero short side from dividing by zero; the ratio does not
        // depend on orientation because both sides are sorted first.
        screenRatio = (double) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        // Records whether this launch came from an image-capture intent, for code that reads the
        // preference later.
        preferences.edit().putBoolean("deal_with_third_party_camera_photo",
                MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())).apply();
        settingValues = new ArrayList<>();
        String saved = preferences.getString("setting_values", "");
        // The saved list is used only when it splits into exactly thirteen parts; a missing or
        // differently sized list turns every slot into its name plus "_off", for example
        // "hdr_off".
        for (int i = 0; i < SETTING_SLOTS.size(); i++) {
            String[] values = saved.split(",");
            settingValues.add(values.length == SETTING_SLOTS.size() ? values[i] : SETTING_SLOTS.get(i) + "_off");
        }
        // The view fields must be looked up before any helper or listener below reads them.
        findViews();
        storageHelper = new StorageHelper();
        orientationTracker = new OrientationTracker(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        cameraSession = new CameraSession(this);
        glSurfaceView = new GLSurfaceView(this);
        // GLSurfaceView needs the client version before setRenderer, and setRenderMode is allowed
        // only after setRenderer, so these three calls keep this order.
        glSurfaceView.setEGLContextClientVersion(2);
        glRender = new GLRender(this, cameraSession);
        glSurfaceView.setRenderer(glRender);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // cameraState receives the preview touches and hands taps and swipes to the two listeners
        // set next.
        cameraState = new CameraState(this, glRender, cameraSession);
        cameraState.touchListener = new PreviewTouchListener(this);
        cameraState.swipeListener = new PreviewSwipeListener(this);
        glSurfaceView.setOnTouchListener(cameraState);
        canvasView = new CanvasView(this, cameraState);
        FrameLayout previewContainer = findViewById(R.id.preview_container);
        // Children of a FrameLayout draw in the order added, so the overlay added second lies on
        // top of the GL preview.
        previewContainer.addView(glSurfaceView);
        previewContainer.addView(canvasView);
        // The renderer reports a finished recording through this listener with the file path, or
        // with null.
        glRender.recordListener = this::onRecordFinished;

        maskHandler = new ModeMaskHandler(this, Looper.getMainLooper());
        modeThread = new HandlerThread("mode");
        modeThread.start();
        // getLooper needs the thread started, which the line above does.
        modeHandler = new ModeMaskHandler(this, modeThread.getLooper());
        delayHandler = new Handler(Looper.getMainLooper());
        // With a Callback that returns true the Handler treats each message as handled, so
        // handleUiMessage and handleShotMessage are the only code that sees these messages.
        uiHandler = new Handler(Looper.getMainLooper(), this::handleUiMessage);
        shotHandler = new Handler(Looper.getMainLooper(), this::handleShotMessage);
        maskUpdateTask = this::updateMask;

        collageBuilder = new CollageBuilder(this, (CollageIndicatorView) findViewById(R.id.collage_indicator));
        previewPanel = new PreviewPanel();
        flashHelper = new FlashHelper(findViewById(R.id.front_light_view));
        zoomController = new ZoomController();
        panelView = new OptionPanel(this);
        ((FrameLayout) findViewById(R.id.panel_container)).addView(panelView);
        filterPicker = new FilterPicker(this);
        filterAdapter = new FilterAdapter();
        filterPicker.setAdapter(filterAdapter);
        // The list position is the FilterType ordinal, since FilterAdapter lists the types in
        // declaration order.
        filterPicker.setOnItemClickListener((parent, view, position, id) -> chooseFilter(position));
        ((FrameLayout) findViewById(R.id.filter_list_container)).addView(filterPicker);
        // Listeners are attached after the helpers they reach (collageBuilder, zoomController,
        // glRender) exist.
        attachListeners();
        updateFilterUi();
        applyFaceTracking();

        defaultCamera = preferences.getString("preference_default_camera", "default_rear_camera");
        flashMode = preferences.getString("preference_flash", "flash_off");
        frontFlashMode = preferences.getString("preference_front_flash", "front_flash_off");
        // The screen flash at capture applies only for "front_flash_on"; "front_led_on" is handled
        // when the camera opens.
        S10CamerahdApplication.frontFlashEnabled = frontFlashMode.equals("front_flash_on");
        flashButton.setImageResource(((Integer) getFlashIconMap().get(flashMode)).intValue());
        frontFlashButton.setImageResource(frontFlashMode.equals("front_led_on") ? R.drawable.ic_led_on
                : frontFlashMode.equals("front_flash_on") ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        // A saved index is clamped to the six modes, so 7 becomes 5 and -1 becomes 0.
        int index = Math.max(0, Math.min(5, preferences.getInt("indicator_select_index_when_finish", 0)));
        isFullScreenRatio = preferences.getBoolean("is_ratio_fs_when_exit_app", false);
        ratioButton.setImageResource(isFullScreenRatio ? R.drawable.ic_ratio_fs : R.drawable.ic_ratio_4x3);
        modeIndicator.setCurrentIndex(index);
        // Lays out controls and preview size now; the camera itself is opened in onResume.
        layoutMode(index);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is the one onRequestPermissionsResult waits for to open the camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        // The tips and guide appear only on the first launch, as the flag is stored at once.
        if (!preferences.getBoolean("tips_shown", false)) {
            tipsView.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.VISIBLE);
            preferences.edit().putBoolean("tips_shown", true).apply();
        }
    }

    private void findViews() {
        compareButton = findViewById(R.id.compare_button);
        exposureButton = findViewById(R.id.exposure_button);
        flashButton = findViewById(R.id.flash_button);
        frontFlashButton = findViewById(R.id.front_flash_button);
        frontFlashBox = findViewById(R.id.front_flash_box);
        // The flash button's parent is hidden or shown as a whole when the camera side changes
        // (refreshCameraViews).
        flashIcon = (View) flashButton.getParent();
        moreButton = findViewById(R.id.more_button);
        ratioButton = findViewById(R.id.ratio_button);
        shutterImage = findViewById(R.id.shutter_image);
        shutterView = findViewById(R.id.shutter_view);
        switchCameraButton = findViewById(R.id.switch_camera);
        toolbarIcon = findViewById(R.id.toolbar_icon);
        thumbnailView = findViewById(R.id.iv_thumbnail);
        exitModeButton = findViewById(R.id.exit_mode_button);
        filterListLayout = findViewById(R.id.filter_list_layout);
        filterBarLayout = findViewById(R.id.filter_bar_layout);
        filterEntryView = findViewById(R.id.filter_entry);
        filterTitleView = findViewById(R.id.filter_title);
        filterCloseView = findViewById(R.id.filter_close);
        filterIcon = findViewById(R.id.filter_icon);
        filterPanel = findViewById(R.id.filter_panel);
        effectToolbar = findViewById(R.id.effect_toolbar);
        firstZoomLensView = findViewById(R.id.first_zoom_lens);
        secondZoomLensView = findViewById(R.id.second_zoom_lens);
        focusFrame = findViewById(R.id.focus_frame);
        meterFrame = findViewById(R.id.meter_frame);
        lockFrame = findViewById(R.id.lock_frame);
        loadingView = findViewById(R.id.loading_view);
        mainBottomLayout = findViewById(R.id.main_bottom_layout);
        mainTopLayout = findViewById(R.id.main_top_layout);
        stickerBottomLayout = findViewById(R.id.sticker_bottom_layout);
        stickerTopLayout = findViewById(R.id.sticker_top_layout);
        stickerView = findViewById(R.id.sticker_view);
        modeIndicatorLayout = findViewById(R.id.indicator_layout);
        modeIndicator = findViewById(R.id.indicator_view);
        modeLabel = findViewById(R.id.mode_label);
        modeMenuButton = findViewById(R.id.mode_menu_button);
        moreOptionsPanel = findViewById(R.id.rl_more);
        nightView = findViewById(R.id.night_view);
        panelButton = findViewById(R.id.panel_button);
        popupView = findViewById(R.id.popup_view);
        proHint = findViewById(R.id.pro_hint);
        proLabel = findViewById(R.id.pro_label);
        proPanel = findViewById(R.id.pro_panel);
        proButton = findViewById(R.id.pro_button);
        proSettingsBar = findViewById(R.id.pro_settings_bar);
        proSettingsPanel = findViewById(R.id.pro_settings_panel);
        proExposureSeekBar = findViewById(R.id.pro_exposure_seek);
        recordIndicator = findViewById(R.id.record_indicator);
        settingsPanel = findViewById(R.id.settings_panel);
        videoControlsView = findViewById(R.id.video_controls_view);
        zoomLensLayout = findViewById(R.id.zoom_lens_layout);
        zoomToggleButton = findViewById(R.id.zoom_toggle_button);
        zoomIndicator = findViewById(R.id.zoom_indicator);
        timerText = findViewById(R.id.timer_text);
        tipsView = findViewById(R.id.tips_view);
        guideView = findViewById(R.id.guide_view);
        floatingButton = findViewById(R.id.floating_camera);
        filterSeekBar = findViewById(R.id.filter_seek);
        beautySeekBar = findViewById(R.id.beauty_seek);
        whitenSeekBar = findViewById(R.id.whiten_seek);
    }

    private void attachListeners() {
        // The shutter reports taps, held recording, state changes and zoom gestures to four
        // separate listeners.
        TakePhotoButton shutter = findViewById(R.id.tpb);
        shutter.setShutterListener(new TakePhotoShutterListener(this));
        shutter.setRecordListener(new TakePhotoRecordListener(this));
        shutter.setButtonStateListener(new TakePhotoStateListener(this));
        shutter.setZoomListener(new TakePhotoZoomListener(this));
        ((FloatingCameraButton) floatingButton).setClickListener(new FloatingCameraClickListener(this));
        modeIndicator.setIndexChangeListener(new ModeIndexListener(this));
        // A tap on the strip switches as a swipe does: locked first, never while the effect panel shows
        modeIndicator.setOnTouchListener((view, event) -> isEffectPanelShowing);
        modeIndicator.setOnClickListener(view -> startModeSwitch(this));
        findViewById(R.id.sticker_button).setOnClickListener(new StickerClickListener(this));
        switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        frontFlashButton.setOnClickListener(new FrontFlashClickListener(this));
        findViewById(R.id.settings_button).setOnClickListener(new SettingsClickListener(this));
        ratioButton.setOnClickListener(new RatioClickListener(this));
        findViewById(R.id.popup_button).setOnClickListener(new PopupClickListener(this));
        panelButton.setOnClickListener(new PanelButtonClickListener(this));
        filterCloseView.setOnClickListener(new FilterCloseClickListener(this));
        shutterView.setOnClickListener(new CaptureClickListener(this));
        compareButton.setOnTouchListener(new CompareTouchListener(this));
        exposureButton.setOnClickListener(new ExposureLockClickListener(this));
        findViewById(R.id.filter_panel_close).setOnClickListener(new FilterPanelClickListener(this));
        findViewById(R.id.toolbar_close).setOnClickListener(new ToolbarClickListener(this));
        proButton.setOnClickListener(new ProModeClickListener(this));
        findViewById(R.id.random_filter_button).setOnClickListener(new RandomFilterClickListener(this));
        loadingView.setOnTouchListener(new NoOpTouchListener(this));
        // A selected more button means its menu is open; opening goes through a post, so it runs
        // after this click has been handled.
        moreButton.setOnClickListener(view -> {
            if (moreButton.isSelected()) {
                closeMoreMenu();
            } else {
                moreButton.post(new MoreMenuRunnable(this));
            }
        });
        findViewById(R.id.more_close).setOnClickListener(view -> closeMoreMenu());
        int[] collageIds = {R.id.collage_off, R.id.collage_1, R.id.collage_2, R.id.collage_3, R.id.collage_4,
                R.id.collage_5, R.id.collage_6};
        // The array index is the collage layout: collage_off gives 0 and collage_6 gives 6, as
        // selectMoreOption reads it.
        for (int i = 0; i < collageIds.length; i++) {
            final int layout = i;
            findViewById(collageIds[i]).setOnClickListener(view -> {
                cameraState.updateOption(layout);
                closeMoreMenu();
            });
        }
        toolbarIcon.setOnClickListener(view -> openEffectPanel());
        filterEntryView.setOnClickListener(view -> expandFilterList());
        thumbnailView.setOnClickListener(view -> openLastSaved());
        // The mode menu button enters food mode and the exit button leaves it; RatioClickListener
        // presses the exit button to leave special modes.
        modeMenuButton.setOnClickListener(view -> setFoodMode(true));
        exitModeButton.setOnClickListener(view -> setFoodMode(false));
        findViewById(R.id.sticker_back).setOnClickListener(view -> leaveStickerBars());
        findViewById(R.id.sticker_clear).setOnClickListener(view -> {
            // The sticker view is redrawn after its bank is emptied, otherwise the old stickers
            // stay on screen.
            stickerView.getBank().clear();
            stickerView.invalidate();
        });
        int[] stickerIds = {R.id.sticker_1, R.id.sticker_2, R.id.sticker_3};
        int[] stickerArt = {R.drawable.sticker_star, R.drawable.sticker_heart, R.drawable.sticker_sun};
        for (int i = 0; i < stickerIds.length; i++) {
            final int art = stickerArt[i];
            // Each press decodes a new bitmap and adds one more sticker.
            findViewById(stickerIds[i]).setOnClickListener(view ->
                    stickerView.addSticker(BitmapFactory.decodeResource(getResources(), art)));
        }
        // The lens buttons ask ZoomController for ratio 1x or 2x; it picks the nearest supported
        // step.
        firstZoomLensView.setOnClickListener(view -> zoomController.zoomTo(1.0f));
        secondZoomLensView.setOnClickListener(view -> zoomController.zoomTo(2.0f));
        zoomToggleButton.setOnClickListener(view -> {
            // Selected marks a row the user hid; photo and pro modes hide it too, and a press shows it there
            zoomToggleButton.setSelected(zoomLensLayout.getVisibility() == View.VISIBLE);
            zoomLensLayout.setVisibility(zoomToggleButton.isSelected() ? View.INVISIBLE : View.VISIBLE);
        });
        // Flips the pro settings panel between shown and gone; isSettingsOpen reads the same
        // visibility.
        findViewById(R.id.pro_settings_button).setOnClickListener(view -> proSettingsPanel.setVisibility(
                proSettingsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.vignette_toggle).setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            glRender.setVignetteEnabled(view.isSelected());
        });
        // Radial and line tilt-shift share one slot in the renderer: turning one on replaces the other
        findViewById(R.id.tilt_shift_toggle).setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            findViewById(R.id.line_tilt_shift_toggle).setSelected(false);
            glRender.setTiltShiftEnabled(view.isSelected());
        });
        findViewById(R.id.line_tilt_shift_toggle).setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            findViewById(R.id.tilt_shift_toggle).setSelected(false);
            glRender.setLineTiltShiftEnabled(view.isSelected());
        });
        filterSeekBar.setOnSeekBarChangeListener(new SeekListener(level -> {
            glRender.setEffectLevel(level);
            // hasEffect stays true while either the filter or the beauty bar is above zero, for
            // example filter 0 and beauty 10; chooseFilter shows the compare button from it.
            hasEffect = level > 0 || beautySeekBar.getProgress() > 0;
        }));
        beautySeekBar.setOnSeekBarChangeListener(new SeekListener(level -> {
            glRender.setBeautyLevel(this, level);
            S10CamerahdApplication.beautyActive = level > 0;
            hasEffect = level > 0 || filterSeekBar.getProgress() > 0;
        }));
        // The bar is set to its midpoint before the listener is attached, and SeekListener ignores
        // changes made in code anyway.
        whitenSeekBar.setProgress(50);
        whitenSeekBar.setOnSeekBarChangeListener(new SeekListener(level -> {
            // Progress 50 is neutral: it turns white balance off and maps to 0, while 0 maps to -1
            // and 75 to 0.5.
            glRender.setWhiteBalanceEnabled(level != 50);
            glRender.setWhiteBalance((level - 50) / 50f);
        }));
        proExposureSeekBar.setOnSeekBarChangeListener(new SeekListener(level -> {
            Camera camera = cameraSession.camera;
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // Bar progress counts from the minimum compensation, as bindProMode sets it up:
                // with a range of -12..12 the bar runs 0..24 and progress 12 means 0.
                parameters.setExposureCompensation(level + parameters.getMinExposureCompensation());
                camera.setParameters(parameters);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openCamera sets isCameraReady; without the permission it stays false until
        // onRequestPermissionsResult.
        openCamera();
        glSurfaceView.onResume();
        orientationTracker.enable();
        // Some devices have no accelerometer; then the level simply never updates.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(levelListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // Starts the overlay's refresh loop; onPause removes the same runnable.
        canvasView.handler.post(canvasView.refreshTask);
        LocalBroadcastManager.getInstance(this).registerReceiver(primeReceiver, new IntentFilter("show_prime_view"));
        // When either settings flag is set, both are cleared and picture settings, video settings
        // and the camera views are all reapplied once.
        if (S10CamerahdApplication.pictureSettingChanged || S10CamerahdApplication.videoSettingChanged) {
            S10CamerahdApplication.pictureSettingChanged = false;
            S10CamerahdApplication.videoSettingChanged = false;
            applyPictureSettings();
            applyVideoSettings();
            refreshCameraViews();
        }
    }

    @Override
    protected void onPause() {
        // A shutter still held ends its recording here; a released one ends through RecordEndRunnable
        if (isVideoRecording && S10CamerahdApplication.recordingFlag) {
            S10CamerahdApplication.recordingFlag = false;
            cancelTimers();
            resetRecordUi();
            cameraState.finishRecording();
        }
        // Drops pending countdowns, burst messages and any recording not yet confirmed by message
        // 275.
        cancelTimers();
        collageBuilder.reset();
        // The settings, flashes, mode index and ratio are saved on every pause, so they survive
        // the process being killed.
        savePreferences();
        canvasView.handler.removeCallbacks(canvasView.refreshTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(primeReceiver);
        sensorManager.unregisterListener(levelListener);
        orientationTracker.disable();
        // The renderer is paused before the camera is released, then the framework's own onPause
        // runs last.
        glSurfaceView.onPause();
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        glRender.release();
        // quitSafely lets messages already due on modeHandler finish and then stops the thread.
        modeThread.quitSafely();
        // Pending messages and callbacks are dropped so none of them runs against a destroyed
        // activity.
        maskHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        shotHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request (code 2) is handled here, and only if the camera is not open yet
        // and the permission is now granted; the audio request (code 1) is not.
        if (requestCode == 2 && !isCameraReady && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /** Opens the camera the renderer faces and starts its preview. */
    void openCamera() {
        cameraSession.openCamera(glRender.frontCamera);
        // A null camera means opening failed; the method then returns without starting the
        // preview, and the ready flag stays false.
        isCameraReady = cameraSession.camera != null;
        if (!isCameraReady) {
            return;
        }
        cameraSession.startPreview();
        // The rotation's ordinal counts quarter turns, so ordinal 1 gives 90 degrees and ordinal 3
        // gives 270; both values are copied because the lambda runs later on the GL thread.
        final int degrees = cameraSession.rotation.ordinal() * 90;
        final boolean front = glRender.frontCamera;
        // queueEvent runs the call on the renderer's thread, where the GL state belongs.
        glSurfaceView.queueEvent(() -> glRender.setOrientation(degrees, !front, front));
        // The front camera always gets "flash_off"; its light is the screen (flashHelper).
        cameraSession.setFlashMode(glRender.frontCamera ? "flash_off" : flashMode);
        if (glRender.frontCamera && frontFlashMode.equals("front_led_on")) {
            flashHelper.show();
        }
        refreshCameraViews();
    }

    /**
     * The ready flag is cleared first, so code that checks it stops using the camera before it is
     * released.
     */
    void closeCamera() {
        isCameraReady = false;
        cameraSession.stopPreview();
        cameraSession.releaseCamera();
    }

    // ---- static members the listeners call ----

    static Map getFlashIconMap() {
        Map<String, Integer> icons = new HashMap<>();
        icons.put("flash_off", R.drawable.ic_flash_off);
        icons.put("flash_auto", R.drawable.ic_flash_auto);
        icons.put("flash_on", R.drawable.ic_flash_on);
        icons.put("flash_torch", R.drawable.ic_flash_torch);
        return icons;
    }

    static boolean isSelfTimerActive() {
        return S10CamerahdApplication.countdownMode;
    }

    /**
     * Mode index 1 is pro mode.
     */
    static boolean isProModeOn() {
        return ModeChecker.getCurrentIndex() == 1;
    }

    static void playFeedback() {
        if (feedbackSound == null) {
            feedbackSound = new MediaActionSound();
        }
        // Plays the system's start-recording sound as feedback.
        feedbackSound.play(MediaActionSound.START_VIDEO_RECORDING);
    }

    /**
     * Clears the save flag and refreshes the thumbnail with the grow animation.
     */
    static void saveResult(S10CamerahdActivity activity) {
        canSave = false;
        activity.generatedReady = false;
        activity.refreshPreview(true);
    }

    /**
     * The compare button shows the preview without filters by putting a NONE filter in the base
     * chain; endCompare puts the effect chain back.
     */
    static void startCompare(S10CamerahdActivity activity) {
        activity.glRender.baseChain.setFilter(FilterFactory.createFilter(FilterType.NONE), 1);
    }

    static void endCompare(S10CamerahdActivity activity) {
        activity.glRender.baseChain.setFilter(activity.glRender.effectChain, 1);
    }

    /**
     * Flips the night view and stores the new state under "preference_photo_night_scene".
     */
    static void handleNightMode(S10CamerahdActivity activity) {
        boolean on = activity.nightView.getVisibility() != View.VISIBLE;
        activity.nightView.setVisibility(on ? View.VISIBLE : View.GONE);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_photo_night_scene", on).apply();
    }

    /**
     * The exposure bar is set up as an offset from the minimum: with min -3, max 3 and current 1
     * it gets max 6 and progress 4; without a camera only the bar is shown.
     */
    static void bindProMode(S10CamerahdActivity activity) {
        Camera camera = activity.cameraSession.camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            activity.proExposureSeekBar.setMax(parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation());
            activity.proExposureSeekBar.setProgress(parameters.getExposureCompensation() - parameters.getMinExposureCompensation());
        }
        activity.proSettingsBar.setVisibility(View.VISIBLE);
    }

    /**
     * Removing message 0 ends the repeating burst loop in handleShotMessage.
     */
    static void hideRecordTimer(S10CamerahdActivity activity) {
        activity.shotHandler.removeMessages(0);
        activity.recordIndicator.setVisibility(View.INVISIBLE);
    }

    // ---- the steps of the mode switch and the buttons ----

    static void unselectMoreButton(S10CamerahdActivity activity) {
        activity.moreButton.setSelected(false);
    }

    static void hideZoomLens(S10CamerahdActivity activity) {
        activity.zoomLensLayout.setVisibility(View.INVISIBLE);
    }

    static void selectFirstZoomLens(S10CamerahdActivity activity) {
        activity.firstZoomLensView.setSelected(true);
        activity.secondZoomLensView.setSelected(false);
    }

    /**
     * Pending timers are cancelled before the collage is reset, so no pending countdown or
     * recording outlives the reset.
     */
    static void resetCollage(S10CamerahdActivity activity) {
        activity.cancelTimers();
        activity.collageBuilder.reset();
    }

    /** Locks the screen and asks modeHandler for the preview frame the mask shows. */
    static void startModeSwitch(S10CamerahdActivity activity) {
        // Both locks are set before the message is sent, so the mode thread and updateMask see the
        // switch as running; updateMask or restorePreview clears them.
        ModeChecker.isUILocked = true;
        ModeChecker.isvbLocked = true;
        activity.modeHandler.sendEmptyMessage(1);
    }

    /**
     * Common reset before a mode is laid out: its controls and preview ratio, and the camera and
     * flags of the video pro modes, as SelectModeRunnable sets them up.
     */
    static void prepareModeLayout(S10CamerahdActivity activity) {
        int index = ModeChecker.getCurrentIndex();
        activity.layoutMode(index);
        // && binds tighter than ||: set up when in mode 4 before it is ready, or in mode 5 before
        // it is ready.
        if (index == 4 && !activity.videoProModeReady || index == 5 && !activity.slowMotionModeReady) {
            setUpVideoProMode(activity);
        }
        // Exactly one of these flags can be true, each only while its mode is current.
        S10CamerahdApplication.videoProMode = index == 4;
        S10CamerahdApplication.slowMotionMode = index == 5;
    }

    /** Toggles the layout of the video pro modes (4 and 5). */
    static void toggleVideoLayout(S10CamerahdActivity activity) {
        // layoutMode calls this only when index > 3 differs from the flag, which keeps
        // videoLayoutApplied equal to index > 3.
        activity.videoLayoutApplied = !activity.videoLayoutApplied;
        activity.recordIndicator.setVisibility(activity.videoLayoutApplied ? View.VISIBLE : View.INVISIBLE);
        activity.settingsPanel.setVisibility(activity.videoLayoutApplied ? View.INVISIBLE : View.VISIBLE);
    }

    /** Turns the photo-only features (HDR and collage) off for the video modes. */
    static void turnOffPhotoFeatures(S10CamerahdActivity activity) {
        // Slot 1 is HDR; layout 0 means single photos; the panel is refreshed so its HDR toggle
        // shows off.
        activity.settingValues.set(1, "hdr_off");
        activity.collageBuilder.setLayout(0);
        activity.photoFeatureActive = false;
        activity.panelView.refresh();
    }

    static void updateProControls(S10CamerahdActivity activity) {
        // The pro button and bar are shown only in pro mode and only when the bar is not fully
        // faded, so a bar at alpha 0 keeps both hidden.
        int visibility = activity.proSettingsBar.getAlpha() > 0 && isProModeOn() ? View.VISIBLE : View.INVISIBLE;
        activity.proButton.setVisibility(visibility);
        activity.proSettingsBar.setVisibility(visibility);
    }

    static void setUpVideoProMode(S10CamerahdActivity activity) {
        Camera camera = activity.cameraSession.camera;
        // Slow motion takes the last supported preview frame rate range, the highest one since the
        // camera lists the ranges from small to large.
        if (camera != null && ModeChecker.getCurrentIndex() == 5) {
            Camera.Parameters parameters = camera.getParameters();
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges != null && !ranges.isEmpty()) {
                int[] fastest = ranges.get(ranges.size() - 1);
                parameters.setPreviewFpsRange(fastest[0], fastest[1]);
                camera.setParameters(parameters);
            }
        }
        // |= makes each ready flag stick once set, so the setup runs once per mode for this
        // activity.
        activity.videoProModeReady |= ModeChecker.getCurrentIndex() == 4;
        activity.slowMotionModeReady |= ModeChecker.getCurrentIndex() == 5;
    }

    /** The ratio of the video modes, from the video size of the camera in use. */
    static String videoRatio(S10CamerahdActivity activity) {
        String key = activity.glRender.frontCamera ? "front_camera_video_size" : "rear_camera_video_size";
        String size = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(key, activity.glRender.frontCamera ? "video_size_hd" : "video_size_fhd");
        // Only "video_size_1_1" gives a square preview; any other size, including the defaults
        // "video_size_hd" (front) and "video_size_fhd" (rear), gives 16x9.
        return size.equals("video_size_1_1") ? "1x1" : "16x9";
    }

    static void showStickerView(S10CamerahdActivity activity) {
        activity.stickerView.setVisibility(View.VISIBLE);
    }

    static void hideFloatingButton(S10CamerahdActivity activity) {
        activity.floatingButton.setVisibility(View.INVISIBLE);
    }

    /** Switches between the back and the front camera. */
    static void switchCamera(S10CamerahdActivity activity, int direction) {
        // The camera is closed before the side is flipped; openCamera reads the new side from
        // glRender.frontCamera.
        activity.closeCamera();
        activity.glRender.frontCamera = !activity.glRender.frontCamera;
        activity.openCamera();
        if (!isCameraReady) {
            // A phone without the other camera keeps the one it had
            activity.glRender.frontCamera = !activity.glRender.frontCamera;
            activity.openCamera();
        }
        // Going to the rear camera takes the front light off the screen.
        if (!activity.glRender.frontCamera) {
            activity.flashHelper.dismiss();
        }
    }

    /**
     * Shows the focus frame where the user tapped (focusX/focusY are preview coordinates, the frame
     * lies over the preview's container); its bounds in preview coordinates become the focus-shot
     * rectangle, which later taps are compared with.
     */
    static void showFocusFrame(S10CamerahdActivity activity) {
        View frame = activity.focusFrame;
        View preview = (View) activity.glSurfaceView.getParent();
        // The frame is centred on the tap: with a frame 200 wide and a tap at (300, 400), the
        // rectangle becomes (200, 300) to (400, 500).
        float half = frame.getLayoutParams().width / 2f;
        // The container's position is added because the frame is placed in the container's parent,
        // not in the preview.
        frame.setX(preview.getX() + activity.cameraState.focusX - half);
        frame.setY(preview.getY() + activity.cameraState.focusY - half);
        frame.setVisibility(View.VISIBLE);
        focusShotLeft = activity.cameraState.focusX - half;
        focusShotTop = activity.cameraState.focusY - half;
        focusShotRight = focusShotLeft + 2 * half;
        focusShotBottom = focusShotTop + 2 * half;
        // The frame and its rectangle last as long as the overlay's focus indicator
        boolean focusShoot = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_photo_focus_shoot", true);
        // Removing the pending clear first leaves only one, so each new tap restarts the full 3000
        // ms (focus shoot on) or 1000 ms.
        activity.delayHandler.removeCallbacks(activity.clearFocusTask);
        activity.delayHandler.postDelayed(activity.clearFocusTask, focusShoot ? 3000L : 1000L);
    }

    static void showFilterPanel(S10CamerahdActivity activity) {
        // The panel button's selected state is what isPanelShowing reads; hidePanel clears it.
        activity.panelButton.setSelected(true);
        ((View) activity.panelView.getParent()).setVisibility(View.VISIBLE);
    }

    // ---- modes ----

    /** Sets the flags and controls of mode index 0..5 (0 photo .. 5 slow motion). */
    void enterMode(int index) {
        // Indices 3 to 5 are the video modes, and recording is allowed only in them.
        videoMode = index >= 3;
        S10CamerahdApplication.recordEnabled = videoMode;
        // The food-mode button shows only in photo mode (index 0) and not while a special mode is
        // on.
        hideModeMenuButton = index != 0;
        modeMenuButton.setVisibility(hideModeMenuButton || isSpecialModeOn ? View.INVISIBLE : View.VISIBLE);
        proButton.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (index != 1) {
            findViewById(R.id.pro_mode).setVisibility(View.GONE);
            proSettingsBar.setVisibility(View.GONE);
            proSettingsPanel.setVisibility(View.GONE);
            // The pro panel hid the filter button and the flash (ProModeClickListener)
            toolbarIcon.setVisibility(View.VISIBLE);
            // Leaving pro mode brings back the camera views the pro panel hid.
            refreshCameraViews();
        } else {
            // ModeMaskHandler fades the pro controls out behind the mask; pro mode shows them again
            findViewById(R.id.pro_mode).setAlpha(1.0f);
            proSettingsBar.setAlpha(1.0f);
            proSettingsPanel.setAlpha(1.0f);
        }
        // The name index is clamped to the six entries of the array.
        modeLabel.setText(getResources().getStringArray(R.array.mode_names)[Math.max(0, Math.min(5, index))]);
        modeLabel.setVisibility(View.VISIBLE);
        setShutterArt();
    }

    /** Lays out mode index: its controls and its preview ratio (first layout and mode switches). */
    void layoutMode(int index) {
        enterMode(index);
        // The video controls show only in mode 3.
        videoControlsView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        if (index > 3 != videoLayoutApplied) {
            toggleVideoLayout(this);
        }
        // From mode 2 up, the lens row shows unless hidden by flag or by the user's toggle.
        zoomLensLayout.setVisibility(index >= 2 && !zoomLensHidden && !zoomToggleButton.isSelected()
                ? View.VISIBLE : View.INVISIBLE);
        // Modes 0 and 1 use 4x3, 2 square, 3 full screen or 4x3, and 4 and 5 the ratio of the
        // video size.
        applyRatio(index == 2 ? "1x1" : index == 3 ? (isFullScreenRatio ? "fs" : "4x3")
                : index > 3 ? videoRatio(this) : "4x3");
    }

    void setShutterArt() {
        // Tall screens (ratio above 1.8) get the taller shutter art.
        boolean tall = screenRatio > 1.8d;
        if (videoMode) {
            shutterImage.setImageResource(tall ? R.drawable.ic_record_s8 : R.drawable.ic_record);
        } else {
            shutterImage.setImageResource(tall ? R.drawable.ic_take_photo_s8 : R.drawable.ic_take_photo);
        }
    }

    /** Sizes the preview to ratio "4x3", "1x1", "16x9" or "fs" (the whole screen). */
    void applyRatio(String ratio) {
        cameraState.setAspectRatio(ratio);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are taken in portrait: the short side is the width and the long side the height.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        // With a width of 1080 the heights become 1440 (4x3), 1080 (1x1) and 1920 (16x9); "fs"
        // keeps the full long side.
        if (ratio.equals("4x3")) {
            height = width * 4 / 3;
        } else if (ratio.equals("1x1")) {
            height = width;
        } else if (ratio.equals("16x9")) {
            height = width * 16 / 9;
        }
        View container = findViewById(R.id.preview_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Leftover height is split a third above the preview: on a 2340 tall screen a 1440 high
        // preview gets a top margin of 300.
        params.topMargin = ratio.equals("fs") ? 0 : (Math.max(metrics.widthPixels, metrics.heightPixels) - height) / 3;
        container.setLayoutParams(params);
        // Stickers are mapped onto the photo as preview coordinates: their view covers the preview
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(params));
    }

    /**
     * Runs on maskHandler after the frame grab: hides the mask once the mode switch unlocked. With
     * auto scroll on, ModeIndexListener lays the mode out without the mask and nothing else
     * unlocks, so this does.
     */
    void updateMask() {
        // With auto scroll the locks are cleared here, as nothing else would clear them in that
        // path.
        if (ModeChecker.autoScrollEnabled) {
            ModeChecker.isUILocked = false;
            ModeChecker.isvbLocked = false;
        } else if (ModeChecker.isUILocked || findViewById(R.id.mask_view).getVisibility() != View.VISIBLE) {
            maskHandler.postDelayed(maskUpdateTask, 50);
            return;
        }
        findViewById(R.id.mask_view).setVisibility(View.GONE);
        findViewById(R.id.indicator_view).setVisibility(View.VISIBLE);
        // The pro controls show again only if pro mode is now current.
        updateProControls(this);
    }

    void applyMode() {
        // The preview restarts only with an open camera; the shutter art is updated anyway.
        if (cameraState != null && isCameraReady) {
            cameraState.restartPreview();
        }
        setShutterArt();
    }

    void preparePhotoMode() {
        captureFromPreview = false;
        recordIndicator.setVisibility(View.INVISIBLE);
    }

    void prepareCameraMode() {
        preparePhotoMode();
        // A new camera mode starts from 1x zoom.
        resetZoom();
    }

    void resetCaptureControls() {
        shutterImage.setVisibility(View.VISIBLE);
        shutterView.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
    }

    /** Option n of the more menu: 0 takes single photos, 1 to 6 the collage layouts. */
    public void selectMoreOption(int option) {
        collageBuilder.setLayout(option);
        // HDR or any collage layout counts as a photo feature: option 0 with HDR off gives false.
        photoFeatureActive = option != 0 || settingValues.get(1).equals("hdr_on");
    }

    /** Tracks faces while option slot 11 is on. */
    void applyFaceTracking() {
        // Called after each OptionPanel toggle, so the renderer follows slot 11 right away.
        faceTrackingEnabled = settingValues.get(11).equals("face_on");
        if (faceTrackingEnabled) {
            glRender.startRenderer();
        } else {
            glRender.stopRenderer();
        }
    }

    boolean isVideoMode() {
        return videoMode;
    }

    // ---- taking photos ----

    /** Takes a photo: after the self-timer when one is set, as a collage when a layout is chosen. */
    void takePhoto() {
        // Presses are ignored while a shot is processed or the camera is closed.
        if (locked || !isCameraReady) {
            return;
        }
        // Mode 4 takes its photo from the preview frames.
        captureFromPreview = ModeChecker.getCurrentIndex() == 4;
        // The timer setting is a number of seconds: "3" makes the shot due 3000 ms from now.
        String timer = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_timer", "0");
        if (!timer.equals("0")) {
            // A tap during the countdown adds no shot: the countdown takes it
            if (!isTimerRunning()) {
                long seconds = Long.parseLong(timer);
                timerEndTime = System.currentTimeMillis() + seconds * 1000L;
                // The countdown flag stays set until onCountdownFinished or cancelCountdown clears
                // it.
                S10CamerahdApplication.countdownMode = true;
                delayHandler.postDelayed(countdownTask, seconds * 1000L);
            }
            return;
        }
        // A collage layout takes its shots through the collage's own timer, started 1000 ms ahead.
        if (collageBuilder.layoutType != 0) {
            // A collage being shot keeps its one timer
            if (collageBuilder.timerTask == null) {
                collageBuilder.startTimer(1000L);
            }
            return;
        }
        capture();
    }

    void capture() {
        // With the front flash on, the first call lights the screen and returns; the reposted call
        // at 300 ms finds the light on and shoots, and the light goes out at 900 ms.
        if (glRender.frontCamera && S10CamerahdApplication.frontFlashEnabled && !flashHelper.isShowing()) {
            // The screen lights the face first; the shot follows while it is lit
            flashHelper.show();
            delayHandler.postDelayed(this::capture, 300L);
            delayHandler.postDelayed(flashHelper::dismiss, 900L);
            return;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_photo_location_watermark", false)) {
            // Reading the location keeps its text for the watermark the renderer draws
            LocationHelper.getLastLocation();
        }
        // Cleared by showReviewPicture or onHdrCaptureFinished once the result comes back.
        cameraState.pictureInProgress = true;
        // HDR (slot 1) takes a burst of three pictures instead of one.
        if (settingValues.get(1).equals("hdr_on")) {
            cameraSession.takeBurst(3);
        } else {
            cameraSession.takePicture();
        }
        showCaptureEffect();
    }

    /**
     * The countdown flag is cleared before the shot, and no shot is taken if the camera closed
     * during the countdown.
     */
    void onCountdownFinished() {
        S10CamerahdApplication.countdownMode = false;
        if (isCameraReady) {
            capture();
        }
    }

    void captureByTouch() {
        takePhoto();
    }

    void onShutterClick() {
        takePhoto();
    }

    /**
     * Message 0 drives the held burst: while manual recording is on and the camera is ready it
     * shoots, shows the count and sends itself again in 600 ms; once it is off the count resets.
     */
    boolean handleShotMessage(Message message) {
        if (message.what == 0 && S10CamerahdApplication.manualRecording && !findViewById(R.id.tpb).isPressed()) {
            // A release while a shot was processed (locked) was not heard by TakePhotoRecordListener
            recordPending = false;
            S10CamerahdApplication.manualRecording = false;
            hideRecordTimer(this);
            timerText.setText("");
            timerText.setVisibility(View.GONE);
        } else if (message.what == 0 && S10CamerahdApplication.manualRecording && isCameraReady) {
            shotCount++;
            timerText.setVisibility(View.VISIBLE);
            // The count is the number of shots so far, so the third shot shows "3".
            timerText.setText(String.valueOf(shotCount));
            capture();
            shotHandler.sendEmptyMessageDelayed(0, 600L);
        } else if (message.what == 0) {
            shotCount = 0;
        }
        return true;
    }

    void showCaptureEffect() {
        View container = findViewById(R.id.preview_container);
        container.setAlpha(0.2f);
        // The preview dims to 0.2 alpha and fades back over 200 ms as the capture cue.
        container.animate().alpha(1.0f).setDuration(200L).start();
    }

    public void setProcessing(boolean processing) {
        S10CamerahdApplication.capturing = processing;
        locked = processing;
        // generatedReady is always the inverse of processing; canSave also needs a saved path.
        generatedReady = !processing;
        canSave = !processing && lastSavedPath != null;
        // The loading view changes on the UI thread, so callers may come from other threads.
        runOnUiThread(() -> loadingView.setVisibility(processing ? View.VISIBLE : View.GONE));
    }

    boolean isCapturing() {
        return S10CamerahdApplication.capturing;
    }

    public void onHdrCaptureFinished() {
        cameraState.pictureInProgress = false;
        // The preview is restored on the UI thread after an HDR burst.
        runOnUiThread(this::restorePreview);
    }

    public void showReviewPicture(String path) {
        lastSavedPath = path;
        cameraState.pictureInProgress = false;
        runOnUiThread(() -> {
            previewPanel.thumbnailCache.addFile(new File(path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at an eighth of each side: a 4000x3000 photo becomes a 500x375 thumbnail.
            options.inSampleSize = 8;
            Bitmap thumbnail = BitmapFactory.decodeFile(path, options);
            if (thumbnail != null) {
                previewPanel.thumbnailCache.putThumbnail(path, thumbnail);
            }
            // The file is added to the cache before the refresh, so latestThumbnail finds it.
            refreshPreview(false);
        });
    }

    public void updateThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    /** Shows the newest thumbnail; CollageBuilder calls it from the GL thread. */
    void refreshPreview(boolean animate) {
        runOnUiThread(() -> {
            Bitmap latest = previewPanel.latestThumbnail();
            // Without a thumbnail for the last file the current image stays.
            if (latest != null) {
                thumbnailView.setImageBitmap(latest);
            }
            if (animate) {
                thumbnailView.setScaleX(0.6f);
                thumbnailView.setScaleY(0.6f);
                thumbnailView.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
            }
        });
    }

    /** Opens the last saved item when it is a video. */
    void openLastSaved() {
        File last = previewPanel.thumbnailCache.lastFile();
        // Only a video opens the video screen; a photo opens nothing.
        if (last != null && last.getName().endsWith(".mp4")) {
            Intent intent = new Intent(this, S10CamerahdVideoActivity.class);
            intent.putExtra("saved_media_file", last.getAbsolutePath());
            startActivity(intent);
        }
    }

    public boolean isStickerEnabled() {
        return stickerView != null && !stickerView.getBank().isEmpty();
    }

    public boolean isVignetteEnabled() {
        // The vignette counts as on while its tag is in the renderer's filter tags.
        return glRender.filterTags.contains(glRender.vignetteTag);
    }

    // ---- recording ----

    void startVideoRecording() {
        try {
            // The name is VID_ plus date and time to the second plus .mp4, formatted in the US
            // locale so the digits are plain ASCII; createFile reuses a file that already exists
            // under that name.
            String name = new SimpleDateFormat("'VID_'yyyyMMdd_HHmmss'.mp4'", Locale.US).format(new Date());
            File file = storageHelper.createFile(name);
            cameraState.startRecording(file.getAbsolutePath());
        } catch (IOException e) {
            // A file that cannot be created only shows a text; no recording starts.
            showText(getString(R.string.failed_to_save_video));
        }
    }

    boolean handleUiMessage(Message message) {
        // Message 275 marks the recording as started for the user: the flags, the start time and
        // the stop art are set together; other messages are consumed and ignored.
        if (message.what == 275) {
            S10CamerahdApplication.recordingFlag = true;
            isVideoRecording = true;
            recordStartTime = System.currentTimeMillis();
            videoTimerEnabled = true;
            videoPaused = false;
            shutterImage.setImageResource(screenRatio > 1.8d ? R.drawable.ic_record_end_s8 : R.drawable.ic_record_end);
            shutterView.setImageResource(R.drawable.ic_video_play);
        }
        return true;
    }

    void cancelTimers() {
        uiHandler.removeMessages(275);
        shotHandler.removeMessages(0);
        cancelCountdown();
        // A recording whose message 275 never came did not start for the user: stop it, drop its file
        cameraState.cancelRecording();
    }

    void cancelCountdown() {
        delayHandler.removeCallbacks(countdownTask);
        S10CamerahdApplication.countdownMode = false;
    }

    boolean isTimerRunning() {
        return S10CamerahdApplication.countdownMode;
    }

    void resetRecordUi() {
        // The scale animation is cancelled before the scale is reset, so a half-run animation
        // cannot leave the indicator scaled.
        recordIndicator.animate().cancel();
        recordIndicator.setScaleX(1f);
        recordIndicator.setScaleY(1f);
        recordIndicator.setVisibility(View.INVISIBLE);
        View timeBox = findViewById(R.id.ll_video_time);
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        timeBox.setAlpha(1f);
        timeBox.setVisibility(View.GONE);
        videoPaused = false;
    }

    void restorePreview() {
        // Clears both locks and hides the mask directly, as updateMask does, then resets views
        // through a post.
        ModeChecker.isUILocked = false;
        ModeChecker.isvbLocked = false;
        findViewById(R.id.mask_view).setVisibility(View.GONE);
        delayHandler.post(new ResetViewsRunnable(this));
    }

    public void onRecordingStop() {
        isVideoRecording = false;
        S10CamerahdApplication.recordingFlag = false;
        videoTimerEnabled = false;
        // The time box is hidden on the UI thread; the flags above change at once.
        runOnUiThread(() -> findViewById(R.id.ll_video_time).setVisibility(View.GONE));
    }

    void onRecordFinished(String path) {
        // A null path means nothing was recorded and nothing is saved.
        if (path == null) {
            return;
        }
        File file = new File(path);
        MediaScannerConnection.scanFile(this, new String[]{path}, new String[]{"video/mp4"}, null);
        runOnUiThread(() -> {
            previewPanel.thumbnailCache.addFile(file);
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                previewPanel.thumbnailCache.putThumbnail(path, thumbnail);
                updateThumbnail(thumbnail);
            }
        });
        lastSavedPath = path;
        // lastSavedPath is set before this call, so setProcessing(false) makes canSave true.
        setProcessing(false);
    }

    void showPermissionHint() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_permission);
        TextView confirm = dialog.findViewById(R.id.permission_confirm);
        confirm.setOnTouchListener(new TextTouchListener(this, confirm));
        confirm.setOnClickListener(new PermissionConfirmClickListener(this, dialog));
        dialog.show();
    }

    void onDialogConfirmed() {
        // Request code 1 is not handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    boolean hasFlash() {
        // The front light's visibility is the only state it has.
        return flashHelper.isShowing();
    }

    void turnOffFrontLed() {
        flashHelper.dismiss();
    }

    // ---- focus, exposure and zoom ----

    boolean isAutoFocus() {
        Camera camera = cameraSession.camera;
        if (camera == null) {
            return false;
        }
        String mode = camera.getParameters().getFocusMode();
        // Auto and continuous-picture count as auto focus; without a camera the answer is false.
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode);
    }

    void resetFocus() {
        cameraState.cancelFocus();
        focusFrame.setVisibility(View.INVISIBLE);
    }

    void clearFocus() {
        // An all-zero rectangle means no focus frame is active.
        focusShotLeft = 0.0F;
        focusShotTop = 0.0F;
        focusShotRight = 0.0F;
        focusShotBottom = 0.0F;
        focusFrame.setVisibility(View.INVISIBLE);
    }

    void unlockExposure() {
        cameraState.unlockExposure();
        exposureButton.setSelected(false);
        exposureButton.setImageResource(R.drawable.ic_exposure);
    }

    void resetZoom() {
        // A running lens animation is stopped first, otherwise it would keep setting zoom after
        // the reset to 0.
        zoomController.stop();
        if (cameraSession.camera != null) {
            cameraSession.setZoom(0f);
        }
        zoomActive = false;
        zoomIndicator.setText(R.string.zoom_1x);
    }

    /** Shows the camera's current zoom on the zoom label. */
    public void showZoom() {
        // The zoom value is printed with one decimal, as "1.5x".
        zoomIndicator.setText(String.format(Locale.US, "%.1fx", cameraState.getZoomValue()));
    }

    void exitZoom() {
        resetZoom();
        shutterView.setVisibility(View.VISIBLE);
        zoomIndicator.setVisibility(View.VISIBLE);
    }

    /** Shows a short text in the middle of the screen. */
    public void showText(String text) {
        runOnUiThread(() -> {
            TextView toast = findViewById(R.id.text_toast);
            toast.setText(text);
            toast.setVisibility(View.VISIBLE);
            // A pending hide is removed first, so the newest text stays its full 1500 ms.
            delayHandler.removeCallbacks(hideTextTask);
            delayHandler.postDelayed(hideTextTask, 1500L);
        });
    }

    // ---- panels, menus and bars ----

    boolean isPanelShowing() {
        return panelButton.isSelected();
    }

    void hidePanel() {
        panelButton.setSelected(false);
        ((View) panelView.getParent()).setVisibility(View.GONE);
    }

    void hideOtherPanels() {
        popupView.setVisibility(View.GONE);
        closeMoreMenu();
        if (isEffectPanelShowing) {
            // The effect panel is hidden only when its flag says it is open.
            hideEffectPanel();
        }
    }

    void closeMoreMenu() {
        moreOptionsPanel.setVisibility(View.GONE);
        unselectMoreButton(this);
    }

    void hideMenus() {
        hideOtherPanels();
        if (isPanelShowing()) {
            hidePanel();
        }
    }

    void resetPanels() {
        hideMenus();
        modeLabel.setVisibility(View.VISIBLE);
        toolbarIcon.setVisibility(View.VISIBLE);
        // Shows the flash icon again, which the pro panel hides.
        flashIcon.setVisibility(View.VISIBLE);
    }

    boolean isSettingsOpen() {
        return proSettingsPanel.getVisibility() == View.VISIBLE;
    }

    void closeSettings() {
        proSettingsPanel.setVisibility(View.GONE);
    }

    void dismissTips() {
        tipsView.setVisibility(View.GONE);
    }

    void dismissGuide() {
        guideView.setVisibility(View.GONE);
    }

    /**
     * The two overlay checks read the capture flag in opposite ways.
     */
    boolean isPrimaryOverlayOff() {
        return S10CamerahdApplication.capturing;
    }

    boolean isSecondaryOverlayOff() {
        return !S10CamerahdApplication.capturing;
    }

    void setFoodMode(boolean on) {
        // The flash is recorded only when food mode turns on from off.
        if (on && !isFoodMode) {
            flashModeBeforeFood = flashMode;
        }
        isFoodMode = on;
        isSpecialModeOn = on;
        exitModeButton.setVisibility(on ? View.VISIBLE : View.GONE);
        modeMenuButton.setVisibility(on || hideModeMenuButton ? View.INVISIBLE : View.VISIBLE);
        boolean torch = on && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_open_torch_in_food", false);
        // With "flash_auto" before, food mode without torch gives "flash_off", and leaving it
        // restores "flash_auto".
        flashMode = on ? (torch ? "flash_torch" : "flash_off") : flashModeBeforeFood;
        // Without an open camera the camera is not touched; openCamera applies flashMode when the
        // camera opens.
        if (isCameraReady) {
            cameraSession.setFlashMode(flashMode);
        }
        flashButton.setImageResource(on ? (torch ? R.drawable.ic_food_flash_torch : R.drawable.ic_food_flash_off)
                : ((Integer) getFlashIconMap().get(flashMode)).intValue());
    }

    void leaveStickerBars() {
        mainBottomLayout.setVisibility(View.VISIBLE);
        stickerBottomLayout.setVisibility(View.GONE);
        modeIndicatorLayout.setVisibility(View.VISIBLE);
        mainTopLayout.setVisibility(View.VISIBLE);
        stickerTopLayout.setVisibility(View.GONE);
        floatingButton.setVisibility(View.VISIBLE);
    }

    // ---- filters and effects ----

    void openEffectPanel() {
        hideOtherPanels();
        // The filter icon is hidden while the panel shows; updateFilterUi reads the same flag.
        isEffectPanelShowing = true;
        filterPanel.setVisibility(View.VISIBLE);
        effectToolbar.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.INVISIBLE);
    }

    void hideEffectPanel() {
        isEffectPanelShowing = false;
        filterPanel.setVisibility(View.INVISIBLE);
    }

    void closeMenu() {
        // Closing the menu hides the toolbar but leaves filterPanel's visibility as it is.
        isEffectPanelShowing = false;
        effectToolbar.setVisibility(View.GONE);
    }

    void closeToolbar() {
        hideEffectPanel();
    }

    void expandFilterList() {
        // Acts only when the list is collapsed; otherwise a press does nothing.
        if (!isFilterListCollapsed) {
            return;
        }
        float height = filterListLayout.getHeight();
        // With a list 300 high, the list slides from 300 to 0 over 300 ms and the bar moves up by
        // 300 over 100 ms.
        ObjectAnimator.ofFloat(filterListLayout, "translationY", height, 0.0F).setDuration(300L).start();
        filterBarLayout.animate().translationYBy(-height).setDuration(100L).start();
        filterTitleView.setVisibility(View.VISIBLE);
        filterCloseView.setVisibility(View.VISIBLE);
        filterEntryView.setVisibility(View.INVISIBLE);
        filterSeekBar.setVisibility(View.VISIBLE);
        beautySeekBar.setVisibility(View.VISIBLE);
        whitenSeekBar.setVisibility(View.VISIBLE);
        isFilterListCollapsed = false;
    }

    /** Applies the filter the user picked in the list; premium filters need a purchase. */
    void chooseFilter(int position) {
        // The list position is the FilterType ordinal, valid because the adapter lists only types
        // before VIGNETTE_FILTER.
        FilterType type = FilterType.values()[position];
        String name = FilterNames.getName(type);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A blocked filter changes nothing here; the broadcast reaches primeReceiver, which shows
        // the premium text.
        if (!preferences.getBoolean("is_remove_ad", false) && !preferences.getBoolean("is_prime_month", false)
                && Arrays.asList(PREMIUM_FILTERS).contains(name)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_prime_view"));
            return;
        }
        glRender.setFilterType(type);
        showText(name);
        filterAdapter.select(position);
        filterApplied = type != FilterType.NONE;
        // The compare button shows while a filter or a seek bar effect is on.
        compareButton.setVisibility(filterApplied || hasEffect ? View.VISIBLE : View.INVISIBLE);
        updateFilterUi();
    }

    void updateFilterUi() {
        filterIcon.setVisibility(filterApplied && !isEffectPanelShowing ? View.VISIBLE : View.INVISIBLE);
        toolbarIcon.setImageResource(filterApplied ? R.drawable.selector_filter_slt : R.drawable.ic_filter);
        // The strength bar is usable only with a filter applied.
        filterSeekBar.setEnabled(filterApplied);
    }

    void hideFilterSeekBar() {
        filterSeekBar.setVisibility(View.GONE);
    }

    void hideBeautySeekBar() {
        beautySeekBar.setVisibility(View.GONE);
    }

    void hideWhitenSeekBar() {
        whitenSeekBar.setVisibility(View.GONE);
    }

    /** Makeup, slim and smooth are parts of the beauty filter: they share its bar. */
    void hideMakeupSeekBar() {
        hideBeautySeekBar();
    }

    void hideSlimSeekBar() {
        hideBeautySeekBar();
    }

    void hideSmoothSeekBar() {
        hideBeautySeekBar();
    }

    // ---- settings ----

    void savePreferences() {
        // Called on pause and after each option toggle; the mode index and ratio saved here are
        // what onCreate restores.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("setting_values", TextUtils.join(",", settingValues))
                .putString("preference_flash", flashMode)
                .putString("preference_front_flash", frontFlashMode)
                .putInt("indicator_select_index_when_finish", ModeChecker.getCurrentIndex())
                .putBoolean("is_ratio_fs_when_exit_app", isFullScreenRatio).apply();
    }

    /**
     * A new default camera is opened at once; the other picture settings are read where they are
     * used (renderer, overlay).
     */
    void applyPictureSettings() {
        String camera = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("preference_default_camera", "default_rear_camera");
        if (!camera.equals(defaultCamera)) {
            defaultCamera = camera;
            // The camera switches when the new default side differs from the open one: rear
            // default with the front open gives true == true and switches; never during a
            // recording.
            if (camera.equals("default_rear_camera") == glRender.frontCamera && !isVideoRecording) {
                switchCamera(this, 0);
            }
        }
    }

    /** The video size decides the ratio of the video pro modes. */
    void applyVideoSettings() {
        // Only modes 4 and 5 take their ratio from the video size.
        if (ModeChecker.getCurrentIndex() > 3) {
            applyRatio(videoRatio(this));
        }
    }

    void refreshCameraViews() {
        // The front camera shows the front flash box in place of the rear flash button.
        frontFlashBox.setVisibility(glRender.frontCamera ? View.VISIBLE : View.GONE);
        flashIcon.setVisibility(glRender.frontCamera ? View.GONE : View.VISIBLE);
        canvasView.invalidate();
    }

    // ---- helpers the activity builds ----

    /** Creates the files of photos and videos in DCIM/Camera. */
    public static final class StorageHelper {
        public File createFile(String name) throws IOException {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // The folder is created when missing; failure to create it throws, and so does failure
            // to create a missing file; an existing file is returned as it is.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            File file = new File(folder, name);
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("cannot create " + file);
            }
            return file;
        }
    }

    /** The device orientation in steps of 90 degrees, read by the renderer for the stickers. */
    public static final class OrientationTracker extends OrientationEventListener {
        public int orientation;

        OrientationTracker(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // An unknown orientation keeps the last value.
            if (degrees != ORIENTATION_UNKNOWN) {
                // Degrees are rounded to the nearest quarter turn: 44 gives 0, 46 gives 90, 300
                // gives 270 and 350 wraps to 0.
                orientation = ((degrees + 45) / 90 % 4) * 90;
            }
        }
    }

    /** Reads the accelerometer for the level the overlay draws. */
    final class LevelListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // atan2 of the x and y readings gives the roll in degrees, from -180 to 180.
            rollAngle = Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
            // The level folds the roll into 0..89: a roll of -95 gives 5 and 30 gives 30.
            levelAngle = Math.abs(rollAngle) % 90;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /** The saved files of this session and their thumbnails. */
    static final class ThumbnailCache {
        final List<File> files = new ArrayList<>();
        final Map<String, Bitmap> thumbnails = new HashMap<>();

        void addFile(File file) {
            // Removing first moves a file already listed to the end, so lastFile is the newest one
            // and no file is listed twice.
            files.remove(file);
            files.add(file);
        }

        void putThumbnail(String path, Bitmap bitmap) {
            thumbnails.put(path, bitmap);
        }

        File lastFile() {
            // Null when nothing has been saved in this session.
            return files.isEmpty() ? null : files.get(files.size() - 1);
        }
    }

    /** The thumbnail of the last saved item. */
    final class PreviewPanel {
        final ThumbnailCache thumbnailCache = new ThumbnailCache();

        Bitmap latestThumbnail() {
            File last = thumbnailCache.lastFile();
            // Null if there is no file, or if no thumbnail is stored under the last file's
            // absolute path.
            return last == null ? null : thumbnailCache.thumbnails.get(last.getAbsolutePath());
        }
    }

    /** The front light: a white screen over the preview. */
    static final class FlashHelper {
        final View light;

        FlashHelper(View light) {
            this.light = light;
        }

        void show() {
            light.setVisibility(View.VISIBLE);
        }

        void dismiss() {
            light.setVisibility(View.GONE);
        }

        boolean isShowing() {
            return light.getVisibility() == View.VISIBLE;
        }
    }

    /** Animates the camera zoom to a lens ratio (1x, 2x). */
    final class ZoomController {
        android.animation.ValueAnimator animator;

        void zoomTo(float ratio) {
            stop();
            Camera camera = cameraSession.camera;
            if (camera == null || !camera.getParameters().isZoomSupported()) {
                return;
            }
            List<Integer> ratios = camera.getParameters().getZoomRatios();
            int target = 0;
            // Zoom ratios come in hundredths (100 means 1x); the loop stops at the first step at
            // or above the requested ratio, or at the last one. With [100, 150, 200, 250, 300] and
            // 2x the target is index 2.
            while (target < ratios.size() - 1 && ratios.get(target) < ratio * 100) {
                target++;
            }
            // The target becomes a fraction of the zoom range: index 2 of 5 steps gives 2/4 = 0.5;
            // Math.max(1, ...) guards a single-step list.
            final float end = target / (float) Math.max(1, ratios.size() - 1);
            // The zoom animates over 200 ms, starting from 0 each time.
            animator = android.animation.ValueAnimator.ofFloat(0f, end).setDuration(200L);
            animator.addUpdateListener(a -> cameraSession.setZoom((Float) a.getAnimatedValue()));
            animator.start();
            // The lens buttons and the label follow the requested ratio, not the step that was
            // found.
            zoomActive = ratio > 1.0f;
            firstZoomLensView.setSelected(ratio <= 1.0f);
            secondZoomLensView.setSelected(ratio > 1.0f);
            zoomIndicator.setText(String.format(Locale.US, "%.1fx", ratio));
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }

    /** The quick options panel: HDR, touch shot, face tracking and night, slots 1, 3, 11 and 12 of settingValues. */
    static final class OptionPanel extends LinearLayout {
        static final int[] SLOTS = {1, 3, 11, 12};
        static final int[] NAMES = {R.string.option_hdr, R.string.option_touch, R.string.option_face, R.string.option_night};
        final S10CamerahdActivity activity;
        final List<TextView> toggles = new ArrayList<>();

        OptionPanel(S10CamerahdActivity activity) {
            super(activity);
            this.activity = activity;
            setOrientation(VERTICAL);
            for (int i = 0; i < SLOTS.length; i++) {
                final int slot = SLOTS[i];
                TextView toggle = new TextView(activity);
                toggle.setPadding(24, 16, 24, 16);
                toggle.setBackgroundResource(R.drawable.word_button_bg);
                toggle.setTextColor(0xFFFFFFFF);
                toggle.setText(NAMES[i]);
                toggle.setOnClickListener(view -> toggle(slot));
                toggles.add(toggle);
                addView(toggle);
            }
            refresh();
        }

        void toggle(int slot) {
            String name = SETTING_SLOTS.get(slot);
            // The slot flips between name plus "_on" and "_off", starting from whatever it holds.
            boolean on = !activity.settingValues.get(slot).equals(name + "_on");
            activity.settingValues.set(slot, name + (on ? "_on" : "_off"));
            // Recomputed after every toggle, as HDR may have changed.
            activity.photoFeatureActive = activity.settingValues.get(1).equals("hdr_on") || activity.collageBuilder.layoutType != 0;
            activity.savePreferences();
            // Face tracking is reapplied for any slot; it only follows slot 11.
            activity.applyFaceTracking();
            refresh();
        }

        void refresh() {
            for (int i = 0; i < SLOTS.length; i++) {
                // A toggle shows selected while its slot ends in "_on".
                toggles.get(i).setSelected(activity.settingValues.get(SLOTS[i]).endsWith("_on"));
            }
        }
    }

    /** The list of filter types in the filter panel. */
    final class FilterAdapter extends BaseAdapter {
        int selected;

        void setCurrent(int position) {
            filterPicker.setSelection(position);
        }

        void select(int position) {
            // The selected row is redrawn in orange (getView) after the data change notice.
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // NONE and the colour filters; the effects after them (VIGNETTE_FILTER) are not listed.
            return FilterType.VIGNETTE_FILTER.ordinal();
        }

        @Override
        public Object getItem(int position) {
            return FilterType.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused; every field that depends on the position is set again
            // below.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setPadding(24, 12, 24, 12);
            view.setText(FilterNames.getName(FilterType.values()[position]));
            view.setTextColor(position == selected ? 0xFFF7B735 : 0xFFFFFFFF);
            return view;
        }
    }

    /** The filter list view. */
    static final class FilterPicker extends ListView {
        FilterPicker(Context context) {
            super(context);
            // Single choice lets setItemChecked mark one row at a time.
            setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        void select(int position) {
            setItemChecked(position, true);
            setSelection(position);
        }
    }

    /** A seek bar listener that hands each user change to one action. */
    static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        interface Action {
            void apply(int level);
        }

        final Action action;

        SeekListener(Action action) {
            this.action = action;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user reach the action, so progress set in code
            // (bindProMode, the whiten midpoint) does not.
            if (fromUser) {
                action.apply(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
