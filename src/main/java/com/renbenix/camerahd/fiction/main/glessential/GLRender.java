/*
 * Renders the live camera preview on a GLSurfaceView and turns captures into saved photos. Each
 * frame drains queued commands, latches the camera image into an OES texture and draws baseChain
 * (input filter, then effectChain, then overlayChain). The face program then draws the stamp
 * filter's input into frameBuffer, the output filter shows that texture on screen, and runnables
 * posted for read-back run last. Capture callbacks save the camera JPEG with bitmap overlays,
 * re-render it through the same filters off-screen in processCapture, read the preview back in
 * saveCurrentFrame, or merge an HDR burst. filterTags mirrors effectChain by index, and renderLock
 * guards the face tracker and its points, which the GL thread writes and the overlay drawing
 * reads.
 */
package com.renbenix.camerahd.fiction.main.glessential;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.RSRuntimeException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.base.common.toast.ToastCompat;
import com.blankj.utilcode.util.ImageUtils;
import com.renbenix.camerahd.fiction.main.camera.CameraSession;
import com.renbenix.camerahd.fiction.main.camera.SaveCallback;
import com.renbenix.camerahd.fiction.main.constant.Rotation;
import com.renbenix.camerahd.fiction.main.encoder.MediaEncoder;
import com.renbenix.camerahd.fiction.main.encoder.MediaMuxerWrapper;
import com.renbenix.camerahd.fiction.main.encoder.RenderHandler;
import com.renbenix.camerahd.fiction.main.encoder.VideoEncoder;
import com.renbenix.camerahd.fiction.main.face.FaceTracker;
import com.renbenix.camerahd.fiction.main.face.common.pool.ObjectPool;
import com.renbenix.camerahd.fiction.main.face.impl.FaceTrackerImpl;
import com.renbenix.camerahd.fiction.main.face.render.program.base.FaceProgram;
import com.renbenix.camerahd.fiction.main.face.render.program.base.GLProgram;
import com.renbenix.camerahd.fiction.main.face.render.program.impl.DefaultFaceProgram;
import com.renbenix.camerahd.fiction.main.face.render.program.util.TextureLoader;
import com.renbenix.camerahd.fiction.main.face.render.util.RenderHelper;
import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;
import com.renbenix.camerahd.fiction.main.filter.base.ExtraFilter;
import com.renbenix.camerahd.fiction.main.filter.base.FilterGroup;
import com.renbenix.camerahd.fiction.main.filter.base.FrameBuffer;
import com.renbenix.camerahd.fiction.main.filter.base.OesInputFilter;
import com.renbenix.camerahd.fiction.main.filter.base.OutputFilter;
import com.renbenix.camerahd.fiction.main.filter.base.RgbaInputFilter;
import com.renbenix.camerahd.fiction.main.filter.beauty.BeautyFilterLevel1;
import com.renbenix.camerahd.fiction.main.filter.beauty.BeautyFilterLevel2;
import com.renbenix.camerahd.fiction.main.filter.beauty.BeautyFilterLevel3;
import com.renbenix.camerahd.fiction.main.filter.beauty.BeautyFilterLevel4;
import com.renbenix.camerahd.fiction.main.filter.beauty.BeautyFilterLevel5;
import com.renbenix.camerahd.fiction.main.filter.beauty.ToneFilter;
import com.renbenix.camerahd.fiction.main.filter.gpu.effect.VignetteFilter;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterFactory;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterType;
import com.renbenix.camerahd.fiction.main.filter.helper.FilterTypeHelper;
import com.renbenix.camerahd.fiction.main.filter.lookup.LookupFilter;
import com.renbenix.camerahd.fiction.main.filter.tiltshift.LinearTiltShiftFilter;
import com.renbenix.camerahd.fiction.main.filter.tiltshift.RadialTiltShiftFilter;
import com.renbenix.camerahd.fiction.main.filter.whitebalance.WhiteBalanceFilter;
import com.renbenix.camerahd.fiction.main.hdr.HDRProcessor;
import com.renbenix.camerahd.fiction.main.hdr.HDRProcessorException;
import com.renbenix.camerahd.fiction.main.indicator.ModeChecker;
import com.renbenix.camerahd.fiction.main.record.filter.EncoderDrawFilter;
import com.renbenix.camerahd.fiction.main.record.filter.RecordTextureFilter;
import com.renbenix.camerahd.fiction.main.recorder.RecorderPair;
import com.renbenix.camerahd.fiction.main.sticker.StickerItem;
import com.renbenix.camerahd.fiction.main.sticker.StickerView;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdActivity;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;
import com.renbenix.camerahd.fiction.main.util.AppUtils;
import com.renbenix.camerahd.fiction.main.util.ImageSaver;
import com.renbenix.camerahd.fiction.main.util.LocationHelper;
import com.renbenix.camerahd.fiction.main.util.ScreenUtils;
import com.renbenix.camerahd.fiction.main.util.TextureRotationUtil;
import com.renbenix.camerahd.fiction.testeffect.effect.GPUImage;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the GLSurfaceView renderer, the face tracker's callback and a MediaRecorder listener;
 * onSurfaceCreated, onSurfaceChanged, onDrawFrame, drainQueue, processCapture and the read-back
 * methods issue GL calls and so belong on the GL thread.
 */
public final class GLRender
implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, GLSurfaceView.Renderer, FaceTracker.Callback {

    /**
     * A full-screen quad in clip space, in triangle-strip order: top-left, bottom-left, top-right,
     * bottom-right. updateViewport uses it as is for CENTER_CROP and shrinks it for other scale
     * types.
     */
    static final float[] QUAD_VERTICES = { -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F };

    private MediaRecorder mediaRecorder;
    public MediaMuxerWrapper recordWriter;
    public RecorderPair recorderPair;
    private VideoEncoder encoderSurface;
    private HDRProcessor hdrProcessor;
    private OutputFilter outputFilter;
    public AppUtils.RecordCallback recordListener;
    String videoPath;
    /**
     * Set by each capture path just before saving; the save callbacks read this field when they
     * run, not a local copy.
     */
    File outputFile;
    public boolean enabled = true;
    /**
     * Cleared by release; setEffectLevel, setLutFilter and processCapture read it to build
     * filters.
     */
    private Context context;
    /**
     * Callbacks check it for null because release clears it; UI updates, file creation and
     * preferences all go through it when present.
     */
    public S10CamerahdActivity activity;
    // Shared with CanvasView, which draws the preview overlay with it; FILL style between uses
    public Paint paint;
    public Bitmap faceBitmap;
    public SharedPreferences preferences;
    public long lastCountdownTick;
    /**
     * Ten seconds, in milliseconds.
     */
    public long countdownMillis = 10000L;
    GLSurfaceView glView;
    /**
     * Guards cameraRenderer, faceCount and facePoints: onDrawFrame and drainQueue write them on
     * the GL thread and drawExtras reads them, each inside this lock.
     */
    public final Object renderLock = new Object();
    /**
     * Created once by startRenderer and released by release; null before that, and each use checks
     * for null under renderLock.
     */
    public FaceTracker cameraRenderer;
    /**
     * Number of leading rows of facePoints that hold a tracked face, as returned by the tracker's
     * getFacePoints on each frame.
     */
    public int faceCount = 0;
    /**
     * Up to five faces of 106 landmark points each, allocated once in the constructor so the
     * tracker fills existing PointF objects instead of allocating per frame.
     */
    PointF[][] facePoints;
    /**
     * Read from the default-camera preference at construction and used both to open the camera and
     * to pick the capture path: a front-camera JPEG is set aside and the preview read-back is
     * saved instead.
     */
    public boolean frontCamera;
    /**
     * Applied only to the vignette filter that processCapture builds for a captured photo.
     */
    public float vignetteStrength = 0.6F;
    public FilterType filterType = FilterType.NONE;
    /**
     * 0 turns beauty off; 1 to 5 select BeautyFilterLevel1 to BeautyFilterLevel5, both in the
     * preview chain and when processCapture rebuilds the filters for a photo.
     */
    private int beautyLevel = 0;
    /**
     * 0 means no tone filter; isEffectEnabled reports whether it is non-zero, and that decides
     * whether a JPEG capture needs the GPU pass.
     */
    private int effectLevel = 0;
    /**
     * Lookup-table path for the current filter, taken from FilterTypeHelper or from setLutFilter,
     * and reused when processCapture builds a LookupFilter for the photo.
     */
    private String filterPath = "";
    /**
     * Holds one tag per filter in effectChain, at the same index: the constructor pairs "none"
     * with the NONE filter at index 0, and each setter looks its tag up here to find the chain
     * slot to replace or remove. Adding or removing in only one of the two lists would make later
     * setters hit the wrong filter.
     */
    public List<String> filterTags = new ArrayList<>();
    private String beautyTag = "group_beauty";
    private String filterTag = "group_filter";
    public String vignetteTag = "group_vignette ";
    private String tiltShiftTag = "group_tilt_shift";
    private String lineTiltShiftTag = "group_line_tilt_shift";
    private String toneTag = "group_tone";
    private String whiteBalanceTag = "group_white_balance";
    /**
     * The root chain drawn each frame: oesInputFilter first, then effectChain, then overlayChain,
     * in the order the constructor adds them.
     */
    public FilterGroup baseChain;
    /**
     * User-selected effects, in the order they were first enabled; a setter that finds its tag
     * replaces the filter in place, otherwise it appends to the end.
     */
    public FilterGroup effectChain;
    /**
     * Holds an OutputFilter at index 0, which addFilter replaces, and stampFilter at index 1.
     */
    private FilterGroup overlayChain;
    /**
     * Its oesTexture backs the camera SurfaceTexture created in onSurfaceCreated, and its
     * transformMatrix is refreshed by updateTexImage every frame.
     */
    private OesInputFilter oesInputFilter;
    /**
     * Only receives a copy of the OES transform matrix when drawing the OES texture throws in
     * onDrawFrame.
     */
    private RgbaInputFilter rgbaInputFilter;
    private ExtraFilter extraFilter;
    private WhiteBalanceFilter whiteBalanceFilter;
    /**
     * Drawn last of all the chains. Its inputTextureId feeds the face program, and its
     * recordTextureId is pointed at frameBuffer's texture each frame; bindRecordSurface hands that
     * id to the video encoder.
     */
    private RecordTextureFilter stampFilter;
    /**
     * Off-screen target at surface size, recreated in onSurfaceChanged. The face program draws
     * into it, the output filter shows its texture, and every preview read-back binds it before
     * glReadPixels.
     */
    FrameBuffer frameBuffer;
    /**
     * The file the delayed blackCheckTask inspects; addToGallery sets it right before scheduling
     * the check.
     */
    private File lastPhotoFile;
    /**
     * Scratch rectangle that drawStampText overwrites on every call.
     */
    private final Rect textBounds = new Rect();
    RadialTiltShiftFilter tiltShiftFilter = null;
    LinearTiltShiftFilter lineTiltShiftFilter = null;
    float centerX;
    float centerY;
    float radialTiltShiftSize;
    float lineTiltShiftSize;
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Commands queued by enqueueCommand; drained at the start of each frame and at the start of
     * processCapture, before anything is drawn.
     */
    final Queue<RenderCommand> frameQueue;
    /**
     * Runnables queued by postRunnable; drained at the end of onDrawFrame, after frameBuffer holds
     * the new frame, so read-backs posted here capture what was just rendered.
     */
    final Queue<RenderCommand> runnableQueue;
    /**
     * Recycles RenderCommand objects so per-frame preview commands do not allocate; drainQueue
     * clears and returns each command once it has run.
     */
    ObjectPool<RenderCommand> commandPool = new ObjectPool<RenderCommand>() {
        @Override
        public final RenderCommand create() {
            return new RenderCommand();
        }
    };
    /**
     * Draws the stamp filter's input texture plus face data into frameBuffer; a type 2 command
     * swaps in another program and destroys the previous one.
     */
    FaceProgram renderProgram;
    /**
     * Quad positions, rewritten by updateViewport; direct and in native byte order as GL vertex
     * attributes require.
     */
    final FloatBuffer vertexBuffer;
    /**
     * Texture coordinates with rotation, flips and centre-crop margins applied, rewritten by
     * updateViewport.
     */
    final FloatBuffer textureBuffer;
    /**
     * Input texture used by the onDrawFrame draw that runs when drawing the OES texture throws.
     */
    int textureId;
    /**
     * Size of the preview fitted inside the view at the preview's aspect ratio, computed by
     * updateViewport; -1 until the first computation. displayHeight is passed to the tracker when
     * face points are fetched.
     */
    int displayWidth = -1;
    int displayHeight = -1;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Start at 1, not 0, so the divisions in updateViewport have a non-zero divisor before the
     * first preview frame reports the real size.
     */
    int previewWidth = 1;
    int previewHeight = 1;
    Point previewSize;
    /**
     * The Camera whose preview size was last read; a frame from a different Camera object triggers
     * a new getParameters call, other frames reuse previewSize.
     */
    Camera camera = null;
    public RenderHelper renderHelper = new RenderHelper();
    long frameCounter = 0L;
    long recordStartTime = -1L;
    /**
     * Bitmap that readSnapshot fills and returns; createSnapshotBitmap must create it at the
     * current view size first.
     */
    private Bitmap snapshotBitmap;
    int maxFps = 30;
    /**
     * addWatermark picks an entry with nextInt(7), so the array must keep at least seven elements.
     */
    private int[] watermarkIcons = { com.renbenix.camerahd.R.drawable.ic_launcher,
            com.renbenix.camerahd.R.drawable.ic_launcher, com.renbenix.camerahd.R.drawable.ic_launcher,
            com.renbenix.camerahd.R.drawable.ic_launcher, com.renbenix.camerahd.R.drawable.ic_launcher,
            com.renbenix.camerahd.R.drawable.ic_launcher, com.renbenix.camerahd.R.drawable.ic_launcher };
    private Random random = new Random();
    /**
     * A vertical flip, used by flipBitmap to turn bottom-up GL read-backs upright.
     */
    private Matrix flipMatrix;
    Rotation rotation;
    boolean flipHorizontal;
    boolean flipVertical;
    /**
     * Created on the thread that constructs the renderer, so blackCheckTask runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    public CameraSession cameraSession;
    /**
     * Binds the encoder's surface to the GL context once the video encoder is prepared; on stop it
     * passes null, which skips the binding block inside bindRecordSurface's runnable.
     */
    final MediaEncoder.Listener stateListener = new MediaEncoder.Listener() {
        @Override
        public final void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                GLRender.this.bindRecordSurface((VideoEncoder) encoder);
            }
        }

        @Override
        public final void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                GLRender.this.bindRecordSurface(null);
            }
        }
    };
    // Checks the last saved photo for a missing or almost black result and reports it
    private Runnable blackCheckTask = new Runnable() {
        @Override
        public final void run() {
            // The decode and the per-pixel loop run on a new thread so the handler's thread is not
            // held for the scan.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Asks for one sixth per side; the decoder may round that down to a power
                        // of two, so a 4000×3000 JPEG can come back at 1000×750 for the getPixel
                        // scan.
                        opts.inSampleSize = 6;
                        Bitmap decodeFile = null;
                        // Front and rear cameras run the same brightness check and differ only in
                        // the event names they report.
                        if (GLRender.this.frontCamera) {
                            if (GLRender.this.lastPhotoFile.exists()) {
                                decodeFile = BitmapFactory.decodeFile(GLRender.this.lastPhotoFile.getAbsolutePath(), opts);
                                int lumaSum = 0;
                                int pixelCount = 0;
                                for (int i = 0; i < decodeFile.getHeight(); ++i) {
                                    for (int j = 0; j < decodeFile.getWidth(); ++j) {
                                        final int pixel = decodeFile.getPixel(j, i);
                                        // Integer luma: the three weights add up to 65536, so
                                        // shifting right by 16 gives 0..255; white (255, 255, 255)
                                        // gives 255×65536 >> 16 = 255, black gives 0.
                                        final int luma = Color.red(pixel) * 19595 + Color.green(pixel) * 38469
                                                + Color.blue(pixel) * 7472 >> 16;
                                        ++pixelCount;
                                        lumaSum += luma;
                                    }
                                }
                                // An average luma under 50 of 255 counts as a black photo and is
                                // reported with the device maker and model.
                                if (lumaSum / pixelCount < 50) {
                                    MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "selfie_show_black_para",
                                            Build.MANUFACTURER + "," + Build.MODEL);
                                }
                            }
                            else {
                                // The file does not exist 1.5 s after the save, so the save is
                                // reported as failed.
                                MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "selfie_save_fail_para",
                                        Build.MANUFACTURER + "," + Build.MODEL);
                            }
                        }
                        else if (GLRender.this.lastPhotoFile.exists()) {
                            decodeFile = BitmapFactory.decodeFile(GLRender.this.lastPhotoFile.getAbsolutePath(), opts);
                            int lumaSum = 0;
                            int pixelCount = 0;
                            for (int k = 0; k < decodeFile.getHeight(); ++k) {
                                for (int l = 0; l < decodeFile.getWidth(); ++l) {
                                    final int pixel2 = decodeFile.getPixel(l, k);
                                    final int luma = Color.red(pixel2) * 19595 + Color.green(pixel2) * 38469
                                            + Color.blue(pixel2) * 7472 >> 16;
                                    ++pixelCount;
                                    lumaSum += luma;
                                }
                            }
                            if (lumaSum / pixelCount < 50) {
                                MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "photo_show_black_para",
                                        Build.MANUFACTURER + "," + Build.MODEL);
                            }
                        }
                        else {
                            MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "photo_save_fail_para",
                                    Build.MANUFACTURER + "," + Build.MODEL);
                        }
                        // The sampled bitmap is only needed for this scan and is recycled here.
                        if (decodeFile != null && !decodeFile.isRecycled()) {
                            decodeFile.recycle();
                        }
                    }
                    catch (Exception ex) {}
                    catch (OutOfMemoryError outOfMemoryError) {}
                }
            }).start();
        }
    };

    public GLRender(final Context context, final CameraSession cameraSession) {
        this.context = context;
        this.cameraSession = cameraSession;
        // The cast requires the context to be the activity; any other Context throws
        // ClassCastException here.
        this.activity = (S10CamerahdActivity) context;
        this.baseChain = new FilterGroup();
        this.overlayChain = new FilterGroup();
        // Built here so its OES texture exists when onSurfaceCreated attaches the camera's
        // SurfaceTexture to it.
        this.oesInputFilter = new OesInputFilter(context);
        this.rgbaInputFilter = new RgbaInputFilter(context);
        this.baseChain.addFilter(this.oesInputFilter);
        this.extraFilter = new ExtraFilter(context);
        this.effectChain = new FilterGroup();
        // effectChain starts with a pass-through NONE filter, tagged "none" on the next line, so
        // index 0 of both lists stays paired.
        this.effectChain.addFilter(FilterFactory.createFilter(FilterType.NONE));
        this.filterTags.add("none");
        this.whiteBalanceFilter = new WhiteBalanceFilter(context);
        // OutputFilter at overlayChain index 0 is the slot addFilter replaces; stampFilter at
        // index 1 stays last in the whole chain.
        this.overlayChain.addFilter(new OutputFilter(S10CamerahdApplication.getAppContext()));
        this.stampFilter = new RecordTextureFilter(S10CamerahdApplication.getAppContext());
        this.overlayChain.addFilter(this.stampFilter);
        // Added after the input filter and before the overlays, so every frame goes input,
        // effects, overlays.
        this.baseChain.addFilter(this.effectChain);
        this.baseChain.addFilter(this.overlayChain);
        // HDRProcessor gets the activity when there is one, otherwise the application context.
        if (this.activity != null) {
            this.hdrProcessor = new HDRProcessor(this.activity);
        }
        else {
            this.hdrProcessor = new HDRProcessor(S10CamerahdApplication.getAppContext());
        }
        this.flipMatrix = new Matrix();
        // Negative Y scale flips rows, matching glReadPixels, which returns the bottom row first.
        this.flipMatrix.postScale(1.0f, -1.0f);
        // A separate output filter, outside baseChain, that onDrawFrame uses to put frameBuffer's
        // texture on screen.
        this.outputFilter = new OutputFilter(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.faceBitmap = BitmapFactory.decodeResource(context.getResources(), com.renbenix.camerahd.R.drawable.face_hint);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
        // Chooses how a still capture is produced: from the preview read-back (no JPEG, square
        // mode, mode 4 with captureFromPreview, or front camera), or from the camera JPEG with
        // bitmap overlays, with or without a GPU filter pass.
        cameraSession.photoCallback = new PhotoCallback() {
            @Override
            public final void onPictureTaken(byte[] pictureData) {
                try {
                    // A camera that hands over no JPEG gets its photo from the rendered preview.
                    if (pictureData == null || pictureData.length == 0) {
                        this.onPreviewCapture();
                        return;
                    }
                    // Square mode (mode index 2) saves the clipped preview frame instead of the
                    // JPEG, posted to runnableQueue so it reads the frame drawn next.
                    if (ModeChecker.getCurrentIndex() == 2 && !S10CamerahdApplication.isSquareDisabled) {
                        GLRender.this.postRunnable(new Runnable() {
                            @Override
                            public final void run() {
                                GLRender.this.saveCurrentFrame();
                            }
                        });
                        return;
                    }
                    // Mode index 4 with captureFromPreview reads the preview on the GL thread;
                    // unlike saveCurrentFrame it neither scales to the picture size nor sets the
                    // processing flag or updates the thumbnail.
                    if (ModeChecker.getCurrentIndex() == 4 && GLRender.this.activity.captureFromPreview) {
                        GLRender.this.postRunnable(new Runnable() {
                            @Override
                            public final void run() {
                                final GLRender render = GLRender.this;
                                try {
                                    Bitmap rotated;
                                    try {
                                        render.frameBuffer.bind();
                                        // One int per pixel holds the four RGBA bytes that
                                        // glReadPixels writes, which copyPixelsFromBuffer copies
                                        // straight into the ARGB_8888 bitmap.
                                        final IntBuffer buffer = IntBuffer.allocate(render.viewWidth * render.viewHeight);
                                        GLES20.glReadPixels(0, 0, render.viewWidth, render.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                                        final Bitmap frame = Bitmap.createBitmap(render.viewWidth, render.viewHeight,
                                                Bitmap.Config.ARGB_8888);
                                        frame.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
                                        // Unbinding restores the default framebuffer so the next
                                        // draw goes to the screen again.
                                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                        if (frame == null) {
                                            return;
                                        }
                                        // Turns the read-back by the camera session's orientation
                                        // in degrees, e.g. 90 turns 1080×1920 into 1920×1080.
                                        rotated = rotateBitmap(render.cameraSession.getOrientation(), frame);
                                    }
                                    catch (Exception ex) {
                                        return;
                                    }
                                    try {
                                        if (render.activity == null) {
                                            return;
                                        }
                                        // No activity, or createFile throwing, ends this capture
                                        // without saving.
                                        render.outputFile = render.activity.storageHelper.createFile(AppUtils.generatePhotoName());
                                    }
                                    catch (Exception ex) {
                                        return;
                                    }
                                    try {
                                        final Matrix matrix = new Matrix();
                                        matrix.postScale(1.0f, -1.0f);
                                        // Flips the rotated read-back vertically, since GL rows
                                        // come bottom-up.
                                        Bitmap result = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
                                        SharedPreferences sharedPreferences;
                                        if (render.activity != null) {
                                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(render.activity);
                                        }
                                        else {
                                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
                                        }
                                        // The date stamp is drawn unless both the date and the
                                        // time format preferences are "none".
                                        boolean stampEnabled = true;
                                        final boolean preference_f_camera_mirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                                        final String string = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                                        final String string2 = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                                        if (string.equals("preference_stamp_dateformat_none") && string2.equals("preference_stamp_timeformat_none")) {
                                            stampEnabled = false;
                                        }
                                        // Mirrors front-camera read-backs when the mirror
                                        // preference is off; that preference defaults to on.
                                        if (render.frontCamera && !preference_f_camera_mirror) {
                                            result = mirrorFromBytes(null, result, null);
                                        }
                                        // Overlays go in one order on every path: mirror,
                                        // stickers, date stamp, location text, then the logo
                                        // watermark, each step taking the previous step's bitmap.
                                        if (render.activity != null && render.activity.isStickerEnabled()) {
                                            result = render.applySticker(null, result, null);
                                        }
                                        if (stampEnabled) {
                                            result = render.addDateStamp(null, result, null, new Date());
                                        }
                                        if (sharedPreferences.getBoolean("preference_photo_location_watermark", false)) {
                                            // The stamp flag lets the location text sit one line
                                            // above the date stamp instead of on the same
                                            // baseline.
                                            result = render.addLocationWatermark(null, result, null, stampEnabled);
                                        }
                                        ImageSaver.saveBitmap(sharedPreferences.getBoolean("preference_photo_watermark", false)
                                                ? render.addWatermark(null, result, null, stampEnabled) : result,
                                                render.outputFile.getAbsolutePath(), null);
                                        // Registers the file with the media store and schedules
                                        // the black-photo check on it.
                                        render.addToGallery(render.outputFile);
                                    }
                                    catch (Exception ex) {
                                        return;
                                    }
                                }
                                catch (OutOfMemoryError outOfMemoryError) {}
                            }
                        });
                        return;
                    }
                    // Front-camera JPEGs are not used: the filtered preview frame is saved
                    // instead.
                    if (GLRender.this.frontCamera) {
                        GLRender.this.postRunnable(new Runnable() {
                            @Override
                            public final void run() {
                                GLRender.this.saveCurrentFrame();
                            }
                        });
                        return;
                    }
                    // Rear-camera JPEG path; nothing happens here once the activity has been
                    // released.
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.setProcessing(true);
                        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(GLRender.this.activity);
                        final boolean preference_f_camera_mirror2 = defaultSharedPreferences.getBoolean("preference_f_camera_mirror", true);
                        // n is 1 when a filter or beauty level is active, which also calls for the
                        // temporary EXIF file.
                        int n = 1;
                        if (GLRender.this.filterType == FilterType.NONE && GLRender.this.beautyLevel == 0) {
                            n = 0;
                        }
                        final boolean v = GLRender.this.activity.isStickerEnabled();
                        final String string3 = defaultSharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                        final String string4 = defaultSharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                        final boolean stampEnabled2 = !string3.equals("preference_stamp_dateformat_none") || !string4.equals("preference_stamp_timeformat_none");
                        File temp_file = null;
                        // Below API 24 EXIF orientation can only be read from a file, so the JPEG
                        // is written to a temporary file whenever a later step may decode it and
                        // need its orientation.
                        if (preference_f_camera_mirror2 || v || n != 0) {
                            try {
                                temp_file = File.createTempFile("scamera_exif", "");
                            }
                            catch (IOException ex) {
                                temp_file = null;
                            }
                            if (temp_file != null) {
                                try {
                                    final FileOutputStream fileOutputStream = new FileOutputStream(temp_file);
                                    try {
                                        fileOutputStream.write(pictureData);
                                    }
                                    finally {
                                        // flush and close run in finally so the stream is closed
                                        // even when write throws; that IOException is then ignored
                                        // and the file keeps whatever was written.
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    }
                                }
                                catch (IOException ex) {}
                            }
                        }
                        // Starts null; each overlay helper decodes pictureData itself when handed
                        // null, so the JPEG is decoded and EXIF-rotated at most once, by the first
                        // helper that runs.
                        Bitmap addWatermark = null;
                        if (GLRender.this.frontCamera && preference_f_camera_mirror2) {
                            addWatermark = mirrorFromBytes(pictureData, null, temp_file);
                        }
                        if (v) {
                            addWatermark = GLRender.this.applySticker(pictureData, addWatermark, temp_file);
                        }
                        if (stampEnabled2) {
                            addWatermark = GLRender.this.addDateStamp(pictureData, addWatermark, temp_file, new Date());
                        }
                        if (defaultSharedPreferences.getBoolean("preference_photo_location_watermark", false)) {
                            addWatermark = GLRender.this.addLocationWatermark(pictureData, addWatermark, temp_file, stampEnabled2);
                        }
                        if (defaultSharedPreferences.getBoolean("preference_photo_watermark", false)) {
                            addWatermark = GLRender.this.addWatermark(pictureData, addWatermark, temp_file, stampEnabled2);
                        }
                        // With no filter, beauty, vignette or tone effect active, no GPU pass is
                        // needed and the photo is saved on this thread.
                        if (GLRender.this.filterType == FilterType.NONE && GLRender.this.beautyLevel == 0
                                && !GLRender.this.activity.isVignetteEnabled() && !GLRender.this.isEffectEnabled()) {
                            final GLRender render = GLRender.this;
                            // From here on, orientation is read from the bytes or from the saved
                            // output file, so the temporary file goes.
                            if (temp_file != null) {
                                temp_file.delete();
                            }
                            try {
                                if (render.activity == null) {
                                    return;
                                }
                                render.outputFile = render.activity.storageHelper.createFile(AppUtils.generatePhotoName());
                            }
                            catch (Exception ex) {
                                return;
                            }
                            final SaveCallback saveCallback = new SaveCallback() {
                                @Override
                                public final void onSaved(final Exception ex) {
                                    if (ex == null) {
                                        if (render.activity != null) {
                                            render.activity.showReviewPicture(render.outputFile.getAbsolutePath());
                                        }
                                        else {
                                            LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                                                    .sendBroadcast(new Intent("show_review_picture"));
                                        }
                                    }
                                }
                            };
                            // When an overlay was drawn the bitmap is re-encoded; otherwise the
                            // camera's JPEG bytes are written unchanged, EXIF included.
                            if (addWatermark != null) {
                                ImageSaver.saveBitmap(addWatermark, render.outputFile.getAbsolutePath(), saveCallback);
                            }
                            else {
                                final String absolutePath = render.outputFile.getAbsolutePath();
                                // Prepares the target path before the raw bytes are written.
                                ImageSaver.prepareFile(absolutePath);
                                try {
                                    final FileOutputStream out = new FileOutputStream(absolutePath);
                                    try {
                                        out.write(pictureData);
                                    }
                                    finally {
                                        out.close();
                                    }
                                    // The raw-byte path reports completion synchronously, so the
                                    // saved picture is shown before the gallery entry is added
                                    // below.
                                    saveCallback.onSaved(null);
                                }
                                catch (IOException ex) {
                                    saveCallback.onSaved(ex);
                                }
                            }
                            render.addToGallery(render.outputFile);
                            final BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();
                            thumbnailOptions.inMutable = false;
                            // inPurgeable is only honoured on API 19 and below, so it is set only
                            // there.
                            if (Build.VERSION.SDK_INT <= 19) {
                                thumbnailOptions.inPurgeable = true;
                            }
                            // A third-party capture request gets the whole picture, because
                            // saveAndPreview writes it to the caller's output Uri.
                            thumbnailOptions.inSampleSize = defaultSharedPreferences.getBoolean("deal_with_third_party_camera_photo", false) ? 1 : 16;
                            // When an overlay bitmap exists the thumbnail is decoded from a
                            // 60%-quality re-encode of it, with that inSampleSize (16: 1/16 per side).
                            if (addWatermark != null) {
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                addWatermark.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
                                pictureData = byteArrayOutputStream.toByteArray();
                            }
                            // The thumbnail is rotated by EXIF orientation, read from pictureData
                            // on API 24 and up and from the saved output file below that.
                            final Bitmap thumbnail = fixOrientation(BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, thumbnailOptions),
                                    pictureData, render.outputFile);
                            // Updates the thumbnail and, for a third-party capture request,
                            // returns the picture to the caller.
                            render.saveAndPreview(render.outputFile.getAbsolutePath(), thumbnail);
                            if (render.activity != null) {
                                render.activity.setProcessing(false);
                                return;
                            }
                            LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                                    .sendBroadcast(new Intent("close_gallery_animation"));
                            return;
                        }
                        // Otherwise the filters are applied off-screen: processCapture runs on the
                        // GL thread through queueEvent, and the temporary file is deleted after
                        // processCapture returns.
                        final byte[] pictureData2 = pictureData;
                        final Bitmap bitmap9 = addWatermark;
                        final File file = temp_file;
                        GLRender.this.activity.glSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public final void run() {
                                GLRender.this.processCapture(pictureData2, bitmap9, file);
                                if (file != null) {
                                    file.delete();
                                }
                            }
                        });
                    }
                }
                catch (Exception ex2) {
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.setProcessing(false);
                    }
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.setProcessing(false);
                    }
                }
            }

            @Override
            public final void onPreviewCapture() {
                // Posted to runnableQueue so the read-back happens after the next frame is drawn
                // into frameBuffer.
                GLRender.this.postRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        GLRender.this.saveCurrentFrame();
                    }
                });
            }
        };
        // Saves an HDR burst: the frames are decoded in parallel, merged by HDRProcessor on API 21
        // and up, and the first bitmap of the list gets the same orientation, mirror and overlay
        // steps as a single photo before being saved.
        cameraSession.burstCallback = new BurstCallback() {
            @Override
            public final void onBurstTaken(final List<byte[]> list) {
                try {
                    final S10CamerahdActivity currentActivity = GLRender.this.activity;
                    // stamp stays true unless both stamp formats are "none", checked after
                    // decoding.
                    boolean stamp = true;
                    if (currentActivity != null) {
                        GLRender.this.activity.setProcessing(true);
                    }
                    SharedPreferences sharedPreferences;
                    if (GLRender.this.activity != null) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GLRender.this.activity);
                    }
                    else {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
                    }
                    final boolean preference_f_camera_mirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                    File temp_file = null;
                    // The first frame is written to a temporary file so the EXIF orientation can
                    // be read from it below API 24.
                    if (preference_f_camera_mirror) {
                        boolean written = false;
                        try {
                            temp_file = File.createTempFile("scamera_exif", "");
                            final FileOutputStream fileOutputStream = new FileOutputStream(temp_file);
                            try {
                                // An empty burst leaves the temporary file empty.
                                if (list.size() > 0) {
                                    fileOutputStream.write(list.get(0));
                                }
                            }
                            finally {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                            written = true;
                        }
                        catch (IOException ex) {}
                        // A failed write ends the processing state, yet the method carries on to
                        // decode and save the burst.
                        if (!written && GLRender.this.activity != null) {
                            GLRender.this.activity.setProcessing(false);
                            GLRender.this.activity.onHdrCaptureFinished();
                        }
                    }
                    // The middle frame is the base: (size - 1) / 2 gives index 1 for three frames
                    // and 2 for five, and only that frame is decoded mutable.
                    final List<Bitmap> burst = decodeBurst(list, (list.size() - 1) / 2);
                    if (burst == null) {
                        if (GLRender.this.activity != null) {
                            GLRender.this.activity.setProcessing(false);
                            GLRender.this.activity.onHdrCaptureFinished();
                        }
                        return;
                    }
                    try {
                        // Below API 21 the burst is left unmerged and its first frame is saved as
                        // it is.
                        if (Build.VERSION.SDK_INT >= 21) {
                            GLRender.this.hdrProcessor.processHDR(burst, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
                        }
                    }
                    catch (HDRProcessorException ex2) {
                        new StringBuilder("HDRProcessorException from processHDR: ").append(ex2.getCode());
                        // Error code 1 clears the burst so nothing is saved; other codes only end
                        // the processing state and the first frame is still saved below.
                        if (ex2.getCode() == 1) {
                            burst.clear();
                            if (GLRender.this.activity != null) {
                                GLRender.this.activity.setProcessing(false);
                                GLRender.this.activity.onHdrCaptureFinished();
                            }
                        }
                        else if (GLRender.this.activity != null) {
                            GLRender.this.activity.setProcessing(false);
                            GLRender.this.activity.onHdrCaptureFinished();
                        }
                    }
                    catch (RSRuntimeException ex3) {
                        // A RenderScript runtime error likewise ends the processing state; the
                        // first frame is still saved.
                        if (GLRender.this.activity != null) {
                            GLRender.this.activity.setProcessing(false);
                            GLRender.this.activity.onHdrCaptureFinished();
                        }
                    }
                    if (burst.size() > 0) {
                        // After processHDR the code takes the list's first bitmap as the picture
                        // to save.
                        final Bitmap bitmap = burst.get(0);
                        try {
                            if (GLRender.this.activity == null) {
                                return;
                            }
                            GLRender.this.outputFile = GLRender.this.activity.storageHelper.createFile(AppUtils.generatePhotoName());
                        }
                        catch (Exception ex4) {
                            if (GLRender.this.activity != null) {
                                GLRender.this.activity.setProcessing(false);
                                GLRender.this.activity.onHdrCaptureFinished();
                            }
                            return;
                        }
                        final SaveCallback saveCallback = new SaveCallback() {
                            @Override
                            public final void onSaved(final Exception ex) {
                                if (ex == null) {
                                    if (GLRender.this.activity != null) {
                                        GLRender.this.activity.showReviewPicture(GLRender.this.outputFile.getAbsolutePath());
                                        return;
                                    }
                                    LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                                            .sendBroadcast(new Intent("show_review_picture"));
                                }
                            }
                        };
                        // Rotated by the first frame's EXIF orientation, read from its bytes or
                        // from the temporary file.
                        Bitmap correctBitmap = fixOrientation(bitmap, list.get(0), temp_file);
                        final String string = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                        final String string2 = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                        if (string.equals("preference_stamp_dateformat_none") && string2.equals("preference_stamp_timeformat_none")) {
                            stamp = false;
                        }
                        // Front-camera bursts are mirrored only when the mirror preference is on.
                        if (GLRender.this.frontCamera && preference_f_camera_mirror) {
                            correctBitmap = mirrorFromBytes(null, correctBitmap, temp_file);
                        }
                        if (stamp) {
                            correctBitmap = GLRender.this.addDateStamp(null, correctBitmap, temp_file, new Date());
                        }
                        if (sharedPreferences.getBoolean("preference_photo_location_watermark", false)) {
                            correctBitmap = GLRender.this.addLocationWatermark(null, correctBitmap, temp_file, stamp);
                        }
                        final Bitmap addWatermark = sharedPreferences.getBoolean("preference_photo_watermark", false)
                                ? GLRender.this.addWatermark(null, correctBitmap, temp_file, stamp) : correctBitmap;
                        // Deleted once the last EXIF read is done, before the bitmap is saved.
                        if (temp_file != null) {
                            temp_file.delete();
                        }
                        ImageSaver.saveBitmap(addWatermark, GLRender.this.outputFile.getAbsolutePath(), saveCallback);
                        GLRender.this.addToGallery(GLRender.this.outputFile);
                        // Scale for a 100 px-wide thumbnail: a 4000×3000 picture gives 0.025 and a
                        // 100×75 thumbnail.
                        final float n = 100.0f / addWatermark.getWidth();
                        final Matrix matrix = new Matrix();
                        matrix.postScale(n, n);
                        final Bitmap bitmap2 = Bitmap.createBitmap(addWatermark, 0, 0, addWatermark.getWidth(), addWatermark.getHeight(), matrix, true);
                        // A third-party capture request gets the whole picture, as on the JPEG path
                        GLRender.this.saveAndPreview(GLRender.this.outputFile.getAbsolutePath(),
                                sharedPreferences.getBoolean("deal_with_third_party_camera_photo", false) ? addWatermark : bitmap2);
                        if (GLRender.this.activity != null) {
                            GLRender.this.activity.setProcessing(false);
                            GLRender.this.activity.onHdrCaptureFinished();
                        }
                    }
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.setProcessing(false);
                        GLRender.this.activity.onHdrCaptureFinished();
                    }
                }
                catch (Exception ex6) {
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.setProcessing(false);
                        GLRender.this.activity.onHdrCaptureFinished();
                    }
                }
            }
        };
        // Any default-camera value other than "default_rear_camera" starts with the front camera.
        this.frontCamera = !PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext())
                .getString("preference_default_camera", "default_rear_camera").equals("default_rear_camera");
        // The default program draws until a type 2 command supplies another.
        this.renderProgram = new DefaultFaceProgram();
        this.frameQueue = new LinkedList<>();
        this.runnableQueue = new LinkedList<>();
        // 8 floats × 4 bytes, in native byte order, filled with the plain quad until
        // updateViewport rewrites it.
        this.vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(QUAD_VERTICES).position(0);
        // Sized from the unrotated texture table, which has as many floats as the quad;
        // updateViewport puts tables of that length into it.
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills both buffers for a NORMAL, unflipped start; updateViewport runs again with real
        // sizes in onSurfaceChanged, onSurfaceCreated and when the preview size changes.
        this.setRotationFlip(Rotation.NORMAL, false, false);
        // Five faces × 106 points; the loop fills every slot so the tracker and drawExtras never
        // meet a null point.
        this.facePoints = new PointF[5][106];
        for (int i = 0; i < 5; ++i) {
            final PointF[] array = this.facePoints[i];
            for (int j = 0; j < array.length; ++j) {
                array[j] = new PointF(0.0f, 0.0f);
            }
        }
    }

    @Override
    public final void requestRender() {
        if (this.glView != null) {
            this.glView.requestRender();
        }
    }

    private void setRotation(final Rotation rotation) {
        // The stored rotation only takes effect through the buffers that updateViewport rebuilds.
        this.rotation = rotation;
        this.updateViewport();
    }

    private void updateViewport() {
        try {
            float n = this.viewWidth;
            float n2 = this.viewHeight;
            // For 90 and 270 the view's sides are swapped so they compare with the preview in the
            // sensor's frame.
            if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
                n = this.viewHeight;
                n2 = this.viewWidth;
            }
            // The larger ratio scales the preview until it covers the view on both axes. Example:
            // a 1080×2160 view at 90 degrees compares as 2160×1080; a 1280×720 preview gives
            // max(1.6875, 1.5) = 1.6875, so the preview covers 2160×1215.
            final float max = Math.max(n / this.previewWidth, n2 / this.previewHeight);
            final int roundedWidth = Math.round(this.previewWidth * max);
            final int roundedHeight = Math.round(this.previewHeight * max);
            // n3 and n4 are how far the covering preview overflows each axis: 2160/2160 = 1 and
            // 1215/1080 = 1.125 in the example.
            final float n3 = roundedWidth / n;
            final float n4 = roundedHeight / n2;
            float[] cube = GLRender.QUAD_VERTICES;
            float[] a = TextureRotationUtil.getRotation(this.rotation, this.flipHorizontal, this.flipVertical);
            // Center crop trims the texture coordinates: each margin is (1 - 1/overflow) / 2, so
            // 1.125 gives (1 - 0.889)/2 ≈ 0.056, keeping 0.056..0.944 of that axis and 0..1 of the
            // other.
            if (this.scaleType == GPUImage.ScaleType.CENTER_CROP) {
                final float a2 = (1.0f - 1.0f / n3) / 2.0f;
                final float a3 = (1.0f - 1.0f / n4) / 2.0f;
                // flipCoord turns each 0 of the rotated table into the margin and any other value
                // into 1 minus the margin.
                a = new float[] { flipCoord(a[0], a2), flipCoord(a[1], a3), flipCoord(a[2], a2), flipCoord(a[3], a3),
                        flipCoord(a[4], a2), flipCoord(a[5], a3), flipCoord(a[6], a2), flipCoord(a[7], a3) };
            }
            else {
                // Other scale types keep the full texture and shrink the quad instead, dividing
                // each x by n4 and each y by n3.
                cube = new float[] { GLRender.QUAD_VERTICES[0] / n4, GLRender.QUAD_VERTICES[1] / n3, GLRender.QUAD_VERTICES[2] / n4,
                        GLRender.QUAD_VERTICES[3] / n3, GLRender.QUAD_VERTICES[4] / n4, GLRender.QUAD_VERTICES[5] / n3,
                        GLRender.QUAD_VERTICES[6] / n4, GLRender.QUAD_VERTICES[7] / n3 };
            }
            // clear() resets position and limit, and position(0) after put rewinds the buffer so
            // GL reads from the first float.
            this.vertexBuffer.clear();
            this.vertexBuffer.put(cube).position(0);
            this.textureBuffer.clear();
            this.textureBuffer.put(a).position(0);
            // The preview's height and width, swapped for 90 and 270 so they match the view's
            // orientation.
            float n5 = this.previewHeight;
            float n6 = this.previewWidth;
            if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
                n5 = this.previewWidth;
                n6 = this.previewHeight;
            }
            final float n7 = this.viewHeight * 1.0f / this.viewWidth;
            final float n8 = n5 * 1.0f;
            // A view taller than the preview's aspect keeps the full view height and narrows the
            // width; otherwise the full width is kept. Example: view 1080×2160 (ratio 2.0) at 90
            // degrees with preview 1280×720 (ratio 1.778) gives 2160 high and 720 × 2160 / 1280 =
            // 1215 wide.
            if (n7 > n8 / n6) {
                this.displayHeight = this.viewHeight;
                this.displayWidth = (int) (n6 * 1.0f * this.displayHeight / n5);
                return;
            }
            this.displayWidth = this.viewWidth;
            this.displayHeight = (int) (n8 * this.displayWidth / n6);
        }
        catch (BufferOverflowException ex) {}
    }

    /**
     * Flips are stored first because setRotation immediately rebuilds the buffers from them.
     */
    private void setRotationFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        this.setRotation(rotation);
    }

    @Override
    public final void onDrawFrame(final GL10 gl10) {
        try {
            // Queued commands run first, so a new preview size, face data or program is in place
            // before this frame is drawn.
            this.drainQueue(this.frameQueue);
            // Latches the newest camera image into the OES texture and refreshes the input
            // filter's transform matrix.
            this.cameraSession.updateTexImage(this.oesInputFilter.transformMatrix);
            if (this.baseChain != null && this.oesInputFilter != null) {
                try {
                    this.baseChain.onDraw(this.oesInputFilter.oesTexture.textureId);
                }
                catch (RuntimeException ex) {
                    // Fall back to the RGBA input when the OES texture cannot be drawn
                    System.arraycopy(this.oesInputFilter.transformMatrix, 0, this.rgbaInputFilter.transformMatrix, 0,
                            this.oesInputFilter.transformMatrix.length);
                    if (this.baseChain != null) {
                        this.baseChain.onDraw(this.textureId);
                    }
                }
            }
            // Tells the video encoder, once bound, that a frame is ready.
            if (this.encoderSurface != null) {
                this.encoderSurface.frameAvailableSoon();
            }
            // Landmarks are copied into facePoints under the lock, the same lock drawExtras reads
            // them under, so it never sees a half-written set.
            if (this.activity != null && this.activity.faceTrackingEnabled) {
                synchronized (this.renderLock) {
                    this.faceCount = this.cameraRenderer.getFacePoints(this.facePoints, this.displayHeight, this.viewWidth, this.viewHeight);
                }
            }
            this.renderProgram.setFaces(this.faceCount, this.facePoints, this.viewWidth, this.viewHeight);
            // Draws into frameBuffer with the crop and rotation buffers from updateViewport; the
            // next line rebinds the default framebuffer.
            this.renderProgram.draw(this.stampFilter.inputTextureId, this.frameBuffer.frameBufferId, this.vertexBuffer, this.textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Points the stamp filter's record texture at the finished frame, the id
            // bindRecordSurface passes to the encoder.
            this.stampFilter.recordTextureId = this.frameBuffer.textureId;
            // The output filter is resized to the surface on every frame before it draws
            // frameBuffer's texture to the screen.
            this.outputFilter.onOutputSizeChanged(this.surfaceWidth, this.surfaceHeight);
            this.outputFilter.onDraw(this.frameBuffer.textureId);
            // Posted runnables run last, while frameBuffer still holds this frame, which is what
            // the read-back captures rely on.
            this.drainQueue(this.runnableQueue);
        }
        catch (Exception ex) {}
    }

    @Override
    public final void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
        if (AppUtils.isUnavailable(com.blankj.utilcode.util.Utils.getApp())) {
            return;
        }
        // A new GL context needs its programs and textures created again, including the OES
        // texture used just below.
        if (this.baseChain != null) {
            this.baseChain.init();
        }
        if (this.outputFilter != null) {
            this.outputFilter.init();
        }
        // A preview still tied to an earlier SurfaceTexture is stopped and the camera released
        // before it is opened on the new texture.
        if (this.cameraSession.previewStarted) {
            this.cameraSession.stopPreview();
            this.cameraSession.releaseCamera();
        }
        final CameraSession session = this.cameraSession;
        final int oesTextureId = this.oesInputFilter.oesTexture.textureId;
        // The camera session becomes the frame listener of a SurfaceTexture on the input filter's
        // OES texture, so updateTexImage in onDrawFrame sees each new frame.
        session.surfaceTexture = new SurfaceTexture(oesTextureId);
        session.surfaceTexture.setOnFrameAvailableListener(session);
        session.textureId = oesTextureId;
        this.cameraSession.openCamera(this.frontCamera);
        this.cameraSession.startPreview();
        // Rear camera: flipVertical on, flipHorizontal off. Front camera: flipHorizontal on,
        // flipVertical off, since frontCamera is the horizontal flag in both calls.
        if (!this.frontCamera) {
            this.setRotationFlip(this.cameraSession.rotation, this.frontCamera, true);
            return;
        }
        this.setRotationFlip(this.cameraSession.rotation, this.frontCamera, false);
    }

    @Override
    public final void onSurfaceChanged(final GL10 gl10, final int surfaceWidth, final int surfaceHeight) {
        // Kept for the output filter, which onDrawFrame resizes to these values each frame.
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        this.baseChain.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        // frameBuffer matches the new surface so read-backs and the output pass cover the whole
        // view.
        this.frameBuffer = new FrameBuffer().create(this.surfaceWidth, this.surfaceHeight);
        // View size equals the surface size; updateViewport, the read-backs and face-point mapping
        // all use these.
        this.viewWidth = surfaceWidth;
        this.viewHeight = surfaceHeight;
        if (this.renderProgram != null) {
            this.renderProgram.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
        this.updateViewport();
    }

    public final void setFilterType(final FilterType filterType) {
        // A null type changes nothing, not even the stored filterType.
        if (filterType == null) {
            return;
        }
        this.filterType = filterType;
        // The lookup path is stored even for non-lookup types so processCapture can rebuild the
        // same filter.
        this.filterPath = FilterTypeHelper.getLutPath(filterType);
        if (filterType == FilterType.NONE) {
            // NONE removes the filter slot from both lists at the tag's index.
            final int index = this.filterTags.indexOf(this.filterTag);
            if (index != -1) {
                this.filterTags.remove(index);
                this.effectChain.removeFilter(index);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.filterTag);
            if (index2 != -1) {
                // An existing slot is replaced in place, keeping its position relative to other
                // effects.
                this.effectChain.setFilter(FilterFactory.createFilter(filterType), index2);
            }
            else {
                // A new slot is appended after every effect enabled earlier.
                this.filterTags.add(this.filterTag);
                this.effectChain.addFilter(FilterFactory.createFilter(filterType));
            }
        }
    }

    /**
     * Same slot handling as setFilterType, but the filter is a LookupFilter built from the given
     * path.
     */
    public final void setLutFilter(final String filterPath, final FilterType filterType) {
        if (filterType == null) {
            return;
        }
        this.filterType = filterType;
        this.filterPath = filterPath;
        // Built before the NONE check, so it is also created when the slot is being removed.
        final LookupFilter a = new LookupFilter(this.context, filterPath);
        if (filterType == FilterType.NONE) {
            final int index = this.filterTags.indexOf(this.filterTag);
            if (index != -1) {
                this.filterTags.remove(index);
                this.effectChain.removeFilter(index);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.filterTag);
            if (index2 != -1) {
                this.effectChain.setFilter(a, index2);
            }
            else {
                this.filterTags.add(this.filterTag);
                this.effectChain.addFilter(a);
            }
        }
    }

    /**
     * Uses the passed context for the filters, not the stored one; processCapture builds its own
     * beauty filter from beautyLevel.
     */
    public final void setBeautyLevel(final Context context, final int beautyLevel) {
        this.beautyLevel = beautyLevel;
        // Level 0 removes the beauty slot; levels 1 to 5 replace or append the matching filter.
        if (beautyLevel == 0) {
            final int index = this.filterTags.indexOf(this.beautyTag);
            if (index != -1) {
                this.filterTags.remove(index);
                this.effectChain.removeFilter(index);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.beautyTag);
            if (index2 != -1) {
                switch (beautyLevel) {
                    case 1: {
                        this.effectChain.setFilter(new BeautyFilterLevel1(context), index2);
                        break;
                    }
                    case 2: {
                        this.effectChain.setFilter(new BeautyFilterLevel2(context), index2);
                        break;
                    }
                    case 3: {
                        this.effectChain.setFilter(new BeautyFilterLevel3(context), index2);
                        break;
                    }
                    case 4: {
                        this.effectChain.setFilter(new BeautyFilterLevel4(context), index2);
                        break;
                    }
                    case 5: {
                        this.effectChain.setFilter(new BeautyFilterLevel5(context), index2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {
                // The tag is appended before the filter so both lists grow at the same index.
                this.filterTags.add(this.beautyTag);
                switch (beautyLevel) {
                    case 1: {
                        this.effectChain.addFilter(new BeautyFilterLevel1(context));
                        break;
                    }
                    case 2: {
                        this.effectChain.addFilter(new BeautyFilterLevel2(context));
                        break;
                    }
                    case 3: {
                        this.effectChain.addFilter(new BeautyFilterLevel3(context));
                        break;
                    }
                    case 4: {
                        this.effectChain.addFilter(new BeautyFilterLevel4(context));
                        break;
                    }
                    case 5: {
                        this.effectChain.addFilter(new BeautyFilterLevel5(context));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    public final void setEffectLevel(final int effectLevel) {
        // A new filter is built on each call, even when the level only removes the slot.
        final ToneFilter f = new ToneFilter(this.context);
        this.effectLevel = effectLevel;
        // Level 0 removes the tone slot; levels 1 to 5 use intensity 0.2 to 0.6 in steps of 0.1 in
        // the preview, while processCapture keeps its own intensity table for photos.
        if (effectLevel == 0) {
            final int index = this.filterTags.indexOf(this.toneTag);
            if (index != -1) {
                this.filterTags.remove(index);
                this.effectChain.removeFilter(index);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.toneTag);
            if (index2 != -1) {
                switch (effectLevel) {
                    case 1: {
                        f.intensity = 0.2f;
                        this.effectChain.setFilter(f, index2);
                        break;
                    }
                    case 2: {
                        f.intensity = 0.3f;
                        this.effectChain.setFilter(f, index2);
                        break;
                    }
                    case 3: {
                        f.intensity = 0.4f;
                        this.effectChain.setFilter(f, index2);
                        break;
                    }
                    case 4: {
                        f.intensity = 0.5f;
                        this.effectChain.setFilter(f, index2);
                        break;
                    }
                    case 5: {
                        f.intensity = 0.6f;
                        this.effectChain.setFilter(f, index2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {
                this.filterTags.add(this.toneTag);
                switch (effectLevel) {
                    case 1: {
                        f.intensity = 0.2f;
                        this.effectChain.addFilter(f);
                        break;
                    }
                    case 2: {
                        f.intensity = 0.3f;
                        this.effectChain.addFilter(f);
                        break;
                    }
                    case 3: {
                        f.intensity = 0.4f;
                        this.effectChain.addFilter(f);
                        break;
                    }
                    case 4: {
                        f.intensity = 0.5f;
                        this.effectChain.addFilter(f);
                        break;
                    }
                    case 5: {
                        f.intensity = 0.6f;
                        this.effectChain.addFilter(f);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    public final boolean isEffectEnabled() {
        // A non-zero level sends a rear-camera JPEG through processCapture.
        return this.effectLevel != 0;
    }

    public final void setVignetteEnabled(final boolean b) {
        // Enabling always puts a new vignette filter from the factory in the slot, replacing one
        // already there.
        if (b) {
            final int index = this.filterTags.indexOf(this.vignetteTag);
            if (index != -1) {
                this.effectChain.setFilter(FilterFactory.createFilter(FilterType.VIGNETTE_FILTER), index);
            }
            else {
                this.filterTags.add(this.vignetteTag);
                this.effectChain.addFilter(FilterFactory.createFilter(FilterType.VIGNETTE_FILTER));
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.vignetteTag);
            if (index2 != -1) {
                this.filterTags.remove(index2);
                this.effectChain.removeFilter(index2);
            }
        }
    }

    public final void setTiltShiftEnabled(final boolean b) {
        // The same radial filter instance is reused across toggles, but each enable resets its
        // centre to the middle (0.5, 0.5) and its blur size to 0.4.
        if (b) {
            if (this.tiltShiftFilter == null) {
                this.tiltShiftFilter = new RadialTiltShiftFilter(S10CamerahdApplication.getAppContext());
            }
            this.centerX = 0.5f;
            this.centerY = 0.5f;
            this.radialTiltShiftSize = 0.4f;
            this.tiltShiftFilter.setCenter(this.centerX, this.centerY);
            this.tiltShiftFilter.blurSize = this.radialTiltShiftSize;
            final int index = this.filterTags.indexOf(this.tiltShiftTag);
            if (index != -1) {
                this.effectChain.setFilter(this.tiltShiftFilter, index);
            }
            else {
                this.filterTags.add(this.tiltShiftTag);
                this.effectChain.addFilter(this.tiltShiftFilter);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.tiltShiftTag);
            if (index2 != -1) {
                this.filterTags.remove(index2);
                this.effectChain.removeFilter(index2);
            }
        }
    }

    public final void setLineTiltShiftEnabled(final boolean b) {
        if (b) {
            if (this.lineTiltShiftFilter == null) {
                this.lineTiltShiftFilter = new LinearTiltShiftFilter(S10CamerahdApplication.getAppContext());
            }
            // centerX and centerY are shared with the radial filter and reset the same way.
            this.centerX = 0.5f;
            this.centerY = 0.5f;
            this.lineTiltShiftSize = 0.4f;
            this.lineTiltShiftFilter.setCenter(this.centerX, this.centerY);
            this.lineTiltShiftFilter.blurSize = this.lineTiltShiftSize;
            // Uses tiltShiftTag, the radial filter's tag, so the linear and radial filters share
            // one slot: enabling either replaces the other, and disabling either removes whichever
            // is in the slot.
            final int index = this.filterTags.indexOf(this.tiltShiftTag);
            if (index != -1) {
                this.effectChain.setFilter(this.lineTiltShiftFilter, index);
            }
            else {
                this.filterTags.add(this.tiltShiftTag);
                this.effectChain.addFilter(this.lineTiltShiftFilter);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.tiltShiftTag);
            if (index2 != -1) {
                this.filterTags.remove(index2);
                this.effectChain.removeFilter(index2);
            }
        }
    }

    public final void setWhiteBalanceEnabled(final boolean b) {
        // The single whiteBalanceFilter instance is reused, so a level set through setWhiteBalance
        // survives disabling and enabling.
        if (b) {
            final int index = this.filterTags.indexOf(this.whiteBalanceTag);
            if (index != -1) {
                this.effectChain.setFilter(this.whiteBalanceFilter, index);
            }
            else {
                this.filterTags.add(this.whiteBalanceTag);
                this.effectChain.addFilter(this.whiteBalanceFilter);
            }
        }
        else {
            final int index2 = this.filterTags.indexOf(this.whiteBalanceTag);
            if (index2 != -1) {
                this.filterTags.remove(index2);
                this.effectChain.removeFilter(index2);
            }
        }
    }

    public final void setWhiteBalance(final float a) {
        // Writes the level on the shared instance, so it applies whether or not the filter is in
        // the chain.
        this.whiteBalanceFilter.level = a;
    }

    public final void addFilter(final BaseFilter a) {
        // Replaces index 0 of overlayChain, which starts as the constructor's OutputFilter;
        // stampFilter at index 1 stays in place.
        this.overlayChain.setFilter(a, 0);
    }

    public final void stopRecording() {
        // Marks the activity busy; the success path below returns with the flag still set, and
        // only the failure paths clear it here.
        if (this.activity != null) {
            this.activity.setProcessing(true);
        }
        // Without an activity nothing is stopped or reported.
        if (this.activity != null) {
            try {
                this.activity.onRecordingStop();
                // With a muxer the recording is stopped and the listener receives the video path.
                if (this.recordWriter != null) {
                    this.recordWriter.stopRecording();
                    if (this.recordListener != null) {
                        this.recordListener.onRecordFinished(this.videoPath);
                    }
                    return;
                }
                // With no muxer the listener receives null, the file at videoPath is deleted, a
                // toast is shown and an event is logged.
                if (this.recordListener != null) {
                    this.recordListener.onRecordFinished(null);
                }
                if (this.activity != null) {
                    this.activity.setProcessing(false);
                }
                deleteFile(this.videoPath);
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_save_video)).show();
                }
                catch (Exception ex) {}
                MobclickAgent.onEvent(this.activity, "mediaRecorder_stop_para", "MediaMuxer_Null");
                return;
            }
            catch (Exception ex2) {
                if (this.recordListener != null) {
                    this.recordListener.onRecordFinished(null);
                }
                if (this.activity != null) {
                    this.activity.setProcessing(false);
                }
                deleteFile(this.videoPath);
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_save_video)).show();
                }
                catch (Exception ex3) {}
                MobclickAgent.onEvent(this.activity, "mediaRecorder_stop_para", "MediaMuxer_Exception");
                return;
            }
        }
    }

    private static void deleteFile(final String s) {
        // A null path or a path with no file is ignored.
        if (s != null) {
            final File file = new File(s);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public final void onInfo(final MediaRecorder mediaRecorder, final int n, final int n2) {
    }

    @Override
    public final void onError(final MediaRecorder mediaRecorder, final int n, final int n2) {
        // reset and release may throw in some recorder states; those errors are ignored because
        // the recorder is being discarded.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            catch (IllegalStateException ex) {}
            catch (Exception ex2) {}
        }
    }

    public final void bindRecordSurface(final VideoEncoder encoder) {
        // Handed to baseChain.runOnDraw so it runs with the renderer's context current;
        // currentEglContext then returns the context the encoder's render thread shares to read
        // the record texture.
        this.baseChain.runOnDraw(new Runnable() {
            @Override
            public final void run() {
                if (encoder != null) {
                    encoder.renderHandler.drawer = new EncoderDrawFilter(GLRender.this.context);
                    final VideoEncoder target = encoder;
                    final EGLContext sharedContext = currentEglContext();
                    // The texture id is read once here; the encoder keeps drawing from this id.
                    final int recordTexture = GLRender.this.stampFilter.recordTextureId;
                    final RenderHandler renderHandler = target.renderHandler;
                    final Surface surface = target.surface;
                    // Since surface is declared as Surface, the first test passes for any non-null
                    // value; a null surface fails both tests and throws.
                    if (!(surface instanceof Surface) && !(surface instanceof SurfaceHolder)) {
                        throw new RuntimeException("unsupported window type:".concat(String.valueOf(surface)));
                    }
                    // Hands the context, texture and surface to the encoder's render thread, wakes
                    // it with notifyAll and then blocks this thread until that thread notifies
                    // back; nothing is handed over once a release has been requested.
                    synchronized (renderHandler.sync) {
                        if (!renderHandler.requestRelease) {
                            renderHandler.sharedContext = sharedContext;
                            renderHandler.textureId = recordTexture;
                            renderHandler.surface = surface;
                            renderHandler.requestSetEglContext = true;
                            renderHandler.isRecordable = true;
                            renderHandler.sync.notifyAll();
                            try {
                                renderHandler.sync.wait();
                            }
                            catch (InterruptedException ex) {}
                        }
                    }
                    // From here on onDrawFrame calls frameAvailableSoon each frame.
                    GLRender.this.encoderSurface = encoder;
                }
            }
        });
    }

    /**
     * Type 0 carries a preview frame (payload the bytes, extra the Camera) and type 2 a
     * FaceProgram; type 5 or 6 runs a Runnable. drainQueue throws on any other type.
     */
    public final void enqueueCommand(final int n, final Object payload, final Object extra) {
        final RenderCommand renderCommand = this.commandPool.obtain();
        renderCommand.type = n;
        renderCommand.payload = payload;
        renderCommand.extra = extra;
        // Synchronized on the queue itself, the same lock drainQueue holds while draining.
        synchronized (this.frameQueue) {
            this.frameQueue.add(renderCommand);
        }
    }

    private void drainQueue(final Queue<RenderCommand> queue) {
        // The lock is held for the whole drain, so producers wait until it ends; a runnable that
        // posts to the queue being drained runs in the same drain, because the lock is re-entrant.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                final RenderCommand renderCommand = queue.poll();
                switch (renderCommand.type) {
                    case 0: {
                        final byte[] array = (byte[]) renderCommand.payload;
                        final Camera frameCamera = (Camera) renderCommand.extra;
                        // A frame without a Camera is dropped.
                        if (frameCamera != null) {
                            boolean sizeKnown = true;
                            try {
                                // getParameters is only called when a different Camera object
                                // shows up; on failure camera is cleared so the next frame tries
                                // again, and this frame is skipped.
                                if (this.camera != frameCamera) {
                                    this.camera = frameCamera;
                                    final Camera.Size size = frameCamera.getParameters().getPreviewSize();
                                    this.previewSize = new Point(size.width, size.height);
                                }
                            }
                            catch (Exception ex) {
                                this.camera = null;
                                sizeKnown = false;
                            }
                            if (sizeKnown) {
                                // A new preview size rebuilds the crop buffers and resets the
                                // tracker, whose earlier state was for the old size.
                                if (this.previewWidth != this.previewSize.x || this.previewHeight != this.previewSize.y) {
                                    this.previewWidth = this.previewSize.x;
                                    this.previewHeight = this.previewSize.y;
                                    this.updateViewport();
                                    if (this.activity != null && this.activity.faceTrackingEnabled) {
                                        synchronized (this.renderLock) {
                                            if (this.cameraRenderer != null) {
                                                this.cameraRenderer.reset();
                                            }
                                        }
                                    }
                                }
                                if (this.activity != null && this.activity.faceTrackingEnabled) {
                                    synchronized (this.renderLock) {
                                        if (this.cameraRenderer != null) {
                                            final FaceTracker cameraRenderer = this.cameraRenderer;
                                            final int x = this.previewSize.x;
                                            final int y = this.previewSize.y;
                                            final Rotation rotation = this.rotation;
                                            final boolean flipVertical = this.flipVertical;
                                            // The helper is ticked once per frame handed to the
                                            // tracker.
                                            this.renderHelper.tick();
                                            // The tracker receives the raw preview bytes with the
                                            // renderer's rotation and vertical flip.
                                            cameraRenderer.onPreviewFrame(x, y, rotation, flipVertical, array);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        final FaceProgram program = (FaceProgram) renderCommand.payload;
                        // The old program is destroyed and released before the new one is
                        // compiled.
                        final GLProgram previous = this.renderProgram;
                        this.renderProgram = program;
                        if (previous != null) {
                            previous.destroy();
                            previous.release();
                        }
                        this.renderProgram.init();
                        // The new program is made current and sized to the view before its first
                        // draw.
                        GLES20.glUseProgram(this.renderProgram.getProgram());
                        this.renderProgram.onOutputSizeChanged(this.viewWidth, this.viewHeight);
                        // The runnable given to runOnDraw switches the view to continuous
                        // rendering (render mode 1).
                        this.renderProgram.runOnDraw(new Runnable() {
                            @Override
                            public final void run() {
                                if (GLRender.this.glView != null) {
                                    GLRender.this.glView.setRenderMode(1);
                                }
                            }
                        });
                        break;
                    }
                    case 5: {
                        ((Runnable) renderCommand.payload).run();
                        break;
                    }
                    case 6: {
                        ((Runnable) renderCommand.payload).run();
                        break;
                    }
                    default: {
                        // The exception leaves drainQueue and is swallowed by onDrawFrame's catch;
                        // the failing command is not returned to the pool and later commands wait
                        // for the next frame.
                        throw new RuntimeException("can't find command");
                    }
                }
                // References are cleared before pooling so a pooled command does not keep a
                // frame's byte array or a Camera alive.
                renderCommand.extra = null;
                renderCommand.payload = null;
                final ObjectPool<RenderCommand> pool = this.commandPool;
                // The free list is pushed under its own lock.
                synchronized (pool.freeList) {
                    pool.freeList.push(renderCommand);
                }
            }
        }
    }

    public final void startRenderer() {
        // Only the first call creates and starts a tracker; later calls, including after
        // stopRenderer, return at once because the tracker object is kept.
        synchronized (this.renderLock) {
            if (this.cameraRenderer != null) {
                return;
            }
            this.cameraRenderer = new FaceTrackerImpl(this);
            final FaceTracker tracker = this.cameraRenderer;
            S10CamerahdApplication.getAppContext();
            tracker.start();
        }
    }

    public final void stopRenderer() {
        synchronized (this.renderLock) {
            // Only resets the tracker; it stays allocated until release.
            if (this.cameraRenderer != null) {
                this.cameraRenderer.reset();
            }
        }
    }

    /**
     * Degrees other than 90, 180 and 270 map to NORMAL. Note the argument order: setRotationFlip
     * takes the horizontal flip first.
     */
    public final void setOrientation(final int degrees, final boolean flipVertical, final boolean flipHorizontal) {
        Rotation rotation = Rotation.NORMAL;
        switch (degrees) {
            case 90: {
                rotation = Rotation.ROTATION_90;
                break;
            }
            case 180: {
                rotation = Rotation.ROTATION_180;
                break;
            }
            case 270: {
                rotation = Rotation.ROTATION_270;
                break;
            }
            default: {
                break;
            }
        }
        this.setRotationFlip(rotation, flipHorizontal, flipVertical);
    }

    public final void setFaceMode(final int faceMode) {
        // Ignored until startRenderer has created the tracker.
        synchronized (this.renderLock) {
            if (this.cameraRenderer != null) {
                this.cameraRenderer.setMode(faceMode);
            }
        }
    }

    /**
     * An input bitmap is recycled and replaced when the flip produces a new bitmap, so callers
     * must use only the return value. Returns null when the bytes cannot be decoded.
     */
    static Bitmap mirrorFromBytes(final byte[] array, Bitmap fixOrientation, final File file) {
        if (fixOrientation == null) {
            // Decoded immutable; the flip below creates the bitmap that later steps draw on.
            fixOrientation = decodeBitmap(array, false);
            if (fixOrientation != null) {
                fixOrientation = fixOrientation(fixOrientation, array, file);
            }
        }
        Bitmap fixOrientation2 = fixOrientation;
        if (fixOrientation != null) {
            final Matrix matrix = new Matrix();
            // preScale(-1, 1) mirrors left to right about x = 0; createBitmap shifts the result
            // back into view.
            matrix.preScale(-1.0f, 1.0f);
            fixOrientation2 = Bitmap.createBitmap(fixOrientation, 0, 0, fixOrientation.getWidth(), fixOrientation.getHeight(), matrix, true);
            if (fixOrientation2 != fixOrientation) {
                fixOrientation.recycle();
            }
        }
        return fixOrientation2;
    }

    public final void saveAndPreview(final String s, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A picture wider than tall logs a landscape-capture event.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "capture_lanscape");
        }
        if (this.activity != null) {
            // The thumbnail view is updated on the UI thread; the activity is checked again there
            // because release may have run in between.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (GLRender.this.activity != null) {
                        GLRender.this.activity.updateThumbnail(bitmap);
                    }
                }
            });
        }
        if (this.activity != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // Set when the activity serves another app's capture request: the full bitmap is
            // written as a quality-100 JPEG to the "output" Uri from the intent extras, or,
            // without one, the file path is returned as result data. Either way the result is
            // RESULT_OK and the activity finishes.
            if (defaultSharedPreferences.getBoolean("deal_with_third_party_camera_photo", false)) {
                try {
                    final Bundle extras = this.activity.getIntent().getExtras();
                    if (extras != null && extras.getParcelable("output") != null) {
                        final Uri uri = (Uri) extras.getParcelable("output");
                        final OutputStream openOutputStream = this.activity.getContentResolver().openOutputStream(uri);
                        if (openOutputStream != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream);
                            openOutputStream.close();
                        }
                        this.activity.setResult(-1);
                        this.activity.finish();
                    }
                    else {
                        // Uri.parse of a plain path gives a Uri with no scheme, just the path.
                        final Uri parse = Uri.parse(s);
                        final Intent intent = new Intent();
                        intent.setData(parse);
                        this.activity.setResult(-1, intent);
                        this.activity.finish();
                    }
                    // The flag is cleared so later captures save normally; on failure it is
                    // cleared too and the activity still finishes.
                    PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("deal_with_third_party_camera_photo", false).apply();
                }
                catch (Exception ex) {
                    try {
                        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("deal_with_third_party_camera_photo", false).apply();
                        this.activity.finish();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
    }

    public static Bitmap rotateBitmap(final int n, final Bitmap bitmap) {
        // A null bitmap gives null; otherwise the rotated copy has swapped sides for 90 and 270,
        // e.g. 1080×1920 at 90 degrees becomes 1920×1080.
        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(n);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return null;
    }

    public final void addToGallery(final File file) {
        try {
            // GPS tags are written before the media store entry is made.
            writeGpsTags(file);
            final Context appContext = S10CamerahdApplication.getAppContext();
            final String absolutePath = file.getAbsolutePath();
            if (!TextUtils.isEmpty(absolutePath) && appContext != null) {
                // The MIME type comes from the file extension, "jpeg" when there is none, and the
                // raw path goes into the "_data" column.
                final ContentValues values = new ContentValues(2);
                final String extension = AppUtils.getFileExtension(absolutePath);
                values.put("mime_type", "image/" + (TextUtils.isEmpty(extension) ? "jpeg" : extension));
                values.put("_data", absolutePath);
                appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The scan client connects, scans the path and disconnects on its own.
                new MediaScanClient(appContext, absolutePath);
            }
        }
        catch (Exception ex) {
            // A media store that refuses file paths learns of the file from the system's scanner
            writeGpsTags(file);
            MediaScannerConnection.scanFile(S10CamerahdApplication.getAppContext(), new String[] { file.getAbsolutePath() }, null, null);
        }
        // Any pending check is cancelled so only the newest file is checked, 1.5 s after the last
        // save.
        if (this.handler != null && this.blackCheckTask != null) {
            this.handler.removeCallbacks(this.blackCheckTask);
        }
        this.lastPhotoFile = file;
        this.handler.postDelayed(this.blackCheckTask, 1500L);
    }

    /**
     * GPS is written only if the file has no coordinates. The position goes into GPSLatitude and
     * GPSLongitude as degree/minute/second rationals, the hemisphere (N/S, E/W) into the *Ref tags.
     */
    private static void writeGpsTags(final File file) {
        // Runs only when the location-tag preference is on and the file exists; a null last
        // location writes nothing.
        if (PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext()).getBoolean("preference_location_tags", false)
                && file.exists()) {
            try {
                final Location location = LocationHelper.getLastLocation();
                if (location != null) {
                    final ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                    final String attribute = exifInterface.getAttribute("GPSLatitude");
                    final String attribute2 = exifInterface.getAttribute("GPSLongitude");
                    if (attribute == null && attribute2 == null) {
                        exifInterface.setAttribute("GPSLatitude", toExifDegrees(location.getLatitude()));
                        exifInterface.setAttribute("GPSLatitudeRef", location.getLatitude() < 0.0 ? "S" : "N");
                        exifInterface.setAttribute("GPSLongitude", toExifDegrees(location.getLongitude()));
                        exifInterface.setAttribute("GPSLongitudeRef", location.getLongitude() < 0.0 ? "W" : "E");
                        exifInterface.saveAttributes();
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * EXIF degrees/minutes/seconds of a coordinate's size, seconds in hundredths, e.g. 37.422 gives
     * "37/1,25/1,1920/100".
     */
    private static String toExifDegrees(final double coordinate) {
        // 360000 hundredths of a second make a degree (3600 seconds × 100); rounding once here
        // keeps the three parts consistent with each other.
        final long hundredths = Math.round(Math.abs(coordinate) * 360000.0);
        // Degrees, then minutes of 6000 hundredths each (60 × 100), then the hundredths left over.
        return hundredths / 360000 + "/1," + hundredths % 360000 / 6000 + "/1," + hundredths % 6000 + "/100";
    }

    public final void processCapture(final byte[] array, final Bitmap bitmap, final File file) {
        try {
            // Runs through queueEvent, outside onDrawFrame, so queued commands are applied first.
            this.drainQueue(this.frameQueue);
            Bitmap source;
            if (bitmap == null) {
                // Decoded mutable; a decode failure shows a toast and ends with the processing
                // flag cleared.
                source = decodeBitmap(array, true);
                if (source == null && this.activity != null) {
                    try {
                        ToastCompat.makeText(this.activity,
                                this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_take_picture)).show();
                    }
                    catch (Exception ex) {}
                }
                if (source != null) {
                    source = fixOrientation(source, array, file);
                }
            }
            else {
                source = bitmap;
            }
            if (source == null) {
                if (this.activity != null) {
                    this.activity.setProcessing(false);
                }
                return;
            }
            final int width = source.getWidth();
            final int height = source.getHeight();
            // Uploads the photo as a texture; every pass below draws at the photo's full size.
            final int sourceTexture = TextureLoader.loadTexture(source, -1, false);
            // Each pass writes to its own framebuffer and the next pass reads that framebuffer's
            // texture.
            final FrameBuffer beautyBuffer = new FrameBuffer().create(width, height);
            BaseFilter a3;
            // Fresh filters are built for this photo from the stored settings and applied as
            // beauty, colour filter, vignette, then tone, whatever order the preview chain has.
            if (FilterTypeHelper.isLookupFilter(this.filterType)) {
                a3 = new LookupFilter(this.activity, this.filterPath);
            }
            else {
                a3 = FilterFactory.createFilter(this.filterType);
            }
            BaseFilter a4;
            switch (this.beautyLevel) {
                case 0:
                    a4 = FilterFactory.createFilter(FilterType.NONE);
                    break;
                case 1:
                    a4 = new BeautyFilterLevel1(this.context);
                    break;
                case 2:
                    a4 = new BeautyFilterLevel2(this.context);
                    break;
                case 3:
                    a4 = new BeautyFilterLevel3(this.context);
                    break;
                case 4:
                    a4 = new BeautyFilterLevel4(this.context);
                    break;
                case 5:
                    a4 = new BeautyFilterLevel5(this.context);
                    break;
                default:
                    a4 = FilterFactory.createFilter(FilterType.NONE);
                    break;
            }
            BaseFilter vignette;
            if (this.activity != null) {
                if (this.activity.isVignetteEnabled()) {
                    vignette = FilterFactory.createFilter(FilterType.VIGNETTE_FILTER);
                    if (vignette instanceof VignetteFilter) {
                        ((VignetteFilter) vignette).strength = this.vignetteStrength;
                    }
                }
                else {
                    vignette = FilterFactory.createFilter(FilterType.NONE);
                }
            }
            else {
                vignette = FilterFactory.createFilter(FilterType.NONE);
            }
            BaseFilter a5;
            if (this.isEffectEnabled()) {
                a5 = new ToneFilter(this.activity);
                float a6 = 0.1f;
                // Photo intensities are 0.2, 0.3, 0.45, 0.6 and 0.7 for levels 1 to 5; any other
                // non-zero level keeps 0.1.
                switch (this.effectLevel) {
                    case 1:
                        a6 = 0.2f;
                        break;
                    case 2:
                        a6 = 0.3f;
                        break;
                    case 3:
                        a6 = 0.45f;
                        break;
                    case 4:
                        a6 = 0.6f;
                        break;
                    case 5:
                        a6 = 0.7f;
                        break;
                    default:
                        break;
                }
                ((ToneFilter) a5).intensity = a6;
            }
            else {
                a5 = FilterFactory.createFilter(FilterType.NONE);
            }
            // Each pass inits its program, binds its target framebuffer, sizes itself, draws the
            // previous pass's texture and unbinds.
            a4.init();
            beautyBuffer.bind();
            a4.onOutputSizeChanged(width, height);
            a4.onDraw(sourceTexture);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            final int b = beautyBuffer.textureId;
            final FrameBuffer a7 = new FrameBuffer().create(width, height);
            a3.init();
            a7.bind();
            a3.onOutputSizeChanged(width, height);
            a3.onDraw(b);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            final int b2 = a7.textureId;
            final FrameBuffer a8 = new FrameBuffer().create(width, height);
            vignette.init();
            a8.bind();
            vignette.onOutputSizeChanged(width, height);
            vignette.onDraw(b2);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            final int b3 = a8.textureId;
            final FrameBuffer a9 = new FrameBuffer().create(width, height);
            a5.init();
            a9.bind();
            a5.onOutputSizeChanged(width, height);
            a5.onDraw(b3);
            // One int per pixel: a 4000×3000 photo needs 12,000,000 ints, 48 MB, and an
            // out-of-memory error anywhere in this method ends the capture silently.
            final IntBuffer wrap = IntBuffer.allocate(width * height);
            // This reads the last pass, which is still
            // bound because a9 is never unbound before this call.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, wrap);
            final int[] array2 = wrap.array();
            // The capture's texture, framebuffers and programs are freed once its pixels are read.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteTextures(1, new int[] { sourceTexture }, 0);
            beautyBuffer.delete();
            a7.delete();
            a8.delete();
            a9.delete();
            a4.destroy();
            a3.destroy();
            vignette.destroy();
            a5.destroy();
            // Samples the first, middle and last pixels; all three being zero marks the read-back
            // as empty, which sends the photo down the rescaling branch instead of saving it.
            if (array2[0] != 0 || array2[array2.length - 1] != 0 || array2[array2.length / 2] != 0) {
                final Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap2.copyPixelsFromBuffer(IntBuffer.wrap(array2));
                try {
                    if (this.activity == null) {
                        return;
                    }
                    this.outputFile = this.activity.storageHelper.createFile(AppUtils.generatePhotoName());
                }
                catch (Exception ex) {
                    this.activity.setProcessing(false);
                    return;
                }
                final SaveCallback saveCallback = new SaveCallback() {
                    @Override
                    public final void onSaved(final Exception ex) {
                        if (ex == null) {
                            if (GLRender.this.activity != null) {
                                GLRender.this.activity.showReviewPicture(GLRender.this.outputFile.getAbsolutePath());
                                return;
                            }
                            LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                                    .sendBroadcast(new Intent("show_review_picture"));
                        }
                    }
                };
                ImageSaver.saveBitmap(bitmap2, this.outputFile.getAbsolutePath(), saveCallback);
                this.addToGallery(this.outputFile);
                // Thumbnail at 1/16 per side with integer division: 4000×3000 gives 250×187.
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap2, Math.round(bitmap2.getWidth() / 16),
                        Math.round(bitmap2.getHeight() / 16), true);
                // Third-party requests get the full bitmap, other captures the thumbnail.
                if (PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext()).getBoolean("deal_with_third_party_camera_photo", false)) {
                    this.saveAndPreview(this.outputFile.getAbsolutePath(), bitmap2);
                }
                else {
                    this.saveAndPreview(this.outputFile.getAbsolutePath(), scaledBitmap);
                }
                if (this.activity != null) {
                    this.activity.setProcessing(false);
                    return;
                }
                LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                        .sendBroadcast(new Intent("close_gallery_animation"));
                return;
            }
            // The read-back came out empty: retry with the image scaled to a supported picture size
            double n;
            // n and shortSide take the photo's long and short side; n3 is their ratio, e.g.
            // 4000×3000 gives 1.333.
            double shortSide;
            if (width - height > 0) {
                n = width;
                shortSide = height;
            }
            else {
                n = height;
                shortSide = width;
            }
            final double n3 = n / shortSide;
            final CameraSession.CameraSpec spec = this.cameraSession.getCameraSpec();
            // Without camera specs the capture ends with a toast.
            if (spec == null) {
                if (this.activity != null) {
                    try {
                        ToastCompat.makeText(this.activity,
                                this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_take_picture)).show();
                        return;
                    }
                    catch (Exception ex3) {
                        return;
                    }
                }
                return;
            }
            final List<Camera.Size> k = spec.pictureSizes;
            final List<Camera.Size> list = new ArrayList<>();
            for (final Camera.Size size : k) {
                final double sizeWidth = size.width;
                final double sizeHeight = size.height;
                // Keeps picture sizes whose aspect ratio is within 0.05 of the photo's.
                if (Math.abs(sizeWidth / sizeHeight - n3) < 0.05) {
                    list.add(size);
                }
            }
            // chooseBestSize picks among the matching sizes; with none, the first size of the full
            // list is used.
            final Camera.Size a10 = CameraSession.chooseBestSize(list);
            final float targetHeight = (a10 != null ? new CameraSession.PictureSize(a10.width, a10.height)
                    : new CameraSession.PictureSize(k.get(0).width, k.get(0).height)).height;
            final float shortSideF = (float) shortSide;
            // Scale from the photo's short side to the chosen size's height: a 3264×2448 size for
            // a 3000-pixel short side gives 0.816.
            float n4 = targetHeight / shortSideF;
            // A factor within 1% of 1 would retry at nearly the same size, so the short side is
            // scaled to the screen width instead, e.g. 1080 / 3000 = 0.36.
            if (Math.abs(n4 - 1.0f) < 0.01f) {
                if (this.activity != null) {
                    n4 = ScreenUtils.getScreenWidth() / shortSideF;
                }
            }
            else if (n4 > 1.0f) {
                if (this.activity != null) {
                    try {
                        ToastCompat.makeText(this.activity,
                                this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_take_picture)).show();
                        return;
                    }
                    catch (Exception ex4) {
                        return;
                    }
                }
                return;
            }
            final Matrix matrix = new Matrix();
            matrix.postScale(n4, n4);
            // Retries with the scaled bitmap and no bytes or file, so the retry needs no decoding
            // or EXIF; it recurses until a read-back has content or a check above ends it.
            this.processCapture(null, Bitmap.createBitmap(source, 0, 0, width, height, matrix, true), null);
        }
        catch (OutOfMemoryError outOfMemoryError) {}
    }

    /**
     * Reads the framebuffer (bottom-up GL rows), turns it for the way the device is held (not at
     * all when upright), scales it to the picture size in that shape and flips it vertically. Square mode clips the top-most square in read-back
     * order and scales it to a square of the picture's short side.
     */
    public final void saveCurrentFrame() {
        try {
            Bitmap rotateBitmap;
            try {
                if (this.activity != null) {
                    this.activity.setProcessing(true);
                }
                Bitmap bitmap;
                if (ModeChecker.getCurrentIndex() == 2 && !S10CamerahdApplication.isSquareDisabled) {
                    this.frameBuffer.bind();
                    final IntBuffer wrap = IntBuffer.allocate(this.viewWidth * this.viewHeight);
                    GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, wrap);
                    final Bitmap bitmap2 = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                    bitmap2.copyPixelsFromBuffer(IntBuffer.wrap(wrap.array()));
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Clips a viewWidth-sized square from rows viewHeight - viewWidth to
                    // viewHeight; for a 1080×1920 view that is rows 840 to 1919.
                    bitmap = ImageUtils.clip(bitmap2, 0, this.viewHeight - this.viewWidth, this.viewWidth, this.viewWidth);
                }
                else {
                    this.frameBuffer.bind();
                    final IntBuffer wrap2 = IntBuffer.allocate(this.viewWidth * this.viewHeight);
                    GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, wrap2);
                    bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(IntBuffer.wrap(wrap2.array()));
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                if (bitmap == null) {
                    return;
                }
                // Rotation follows the camera session's orientation in degrees.
                rotateBitmap = rotateBitmap(this.cameraSession.getOrientation(), bitmap);
                try {
                    // Square output uses the picture's short side, e.g. 4000×3000 gives 3000×3000.
                    final int side = Math.min(CameraSession.pictureWidth, CameraSession.pictureHeight);
                    rotateBitmap = ModeChecker.getCurrentIndex() == 2 && !S10CamerahdApplication.isSquareDisabled
                            ? Bitmap.createScaledBitmap(rotateBitmap, side, side, true)
                            : Bitmap.createScaledBitmap(rotateBitmap, CameraSession.pictureWidth, CameraSession.pictureHeight, true);
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    MobclickAgent.onEvent(S10CamerahdApplication.getAppContext(), "take_effect_bitmap_error");
                }
            }
            catch (Exception ex) {
                // A failed read-back ends the capture without saving.
                return;
            }
            try {
                if (this.activity == null) {
                    return;
                }
                this.outputFile = this.activity.storageHelper.createFile(AppUtils.generatePhotoName());
            }
            catch (Exception ex) {
                return;
            }
            try {
                final SaveCallback saveCallback = new SaveCallback() {
                    @Override
                    public final void onSaved(final Exception ex) {
                        if (ex == null) {
                            if (GLRender.this.activity != null) {
                                GLRender.this.activity.showReviewPicture(GLRender.this.outputFile.getAbsolutePath());
                                return;
                            }
                            LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                                    .sendBroadcast(new Intent("show_review_picture"));
                        }
                    }
                };
                final Matrix matrix = new Matrix();
                matrix.postScale(1.0f, -1.0f);
                // The vertical flip turns the bottom-up read-back upright.
                Bitmap watermark = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);
                SharedPreferences sharedPreferences;
                if (this.activity != null) {
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                }
                else {
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
                }
                final boolean preference_f_camera_mirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                final String string = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                final String string2 = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                final boolean stamp = !string.equals("preference_stamp_dateformat_none") || !string2.equals("preference_stamp_timeformat_none");
                // Same overlay order as the other capture paths: mirror, stickers, date stamp,
                // location, logo.
                if (this.frontCamera && !preference_f_camera_mirror) {
                    watermark = mirrorFromBytes(null, watermark, null);
                }
                if (this.activity != null && this.activity.isStickerEnabled()) {
                    watermark = this.applySticker(null, watermark, null);
                }
                if (stamp) {
                    watermark = this.addDateStamp(null, watermark, null, new Date());
                }
                if (sharedPreferences.getBoolean("preference_photo_location_watermark", false)) {
                    watermark = this.addLocationWatermark(null, watermark, null, stamp);
                }
                if (sharedPreferences.getBoolean("preference_photo_watermark", false)) {
                    watermark = this.addWatermark(null, watermark, null, stamp);
                }
                ImageSaver.saveBitmap(watermark, this.outputFile.getAbsolutePath(), saveCallback);
                this.addToGallery(this.outputFile);
                // 1/16-per-side thumbnail for the thumbnail view.
                final Bitmap thumbnail = Bitmap.createScaledBitmap(watermark, Math.round(watermark.getWidth() / 16),
                        Math.round(watermark.getHeight() / 16), true);
                this.saveAndPreview(this.outputFile.getAbsolutePath(),
                        sharedPreferences.getBoolean("deal_with_third_party_camera_photo", false) ? watermark : thumbnail);
                if (this.activity != null) {
                    this.activity.setProcessing(false);
                    return;
                }
                LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext())
                        .sendBroadcast(new Intent("close_gallery_animation"));
            }
            catch (Exception ex) {
                return;
            }
        }
        catch (OutOfMemoryError outOfMemoryError2) {}
    }

    /**
     * Drops references so the activity can be collected, and releases the face tracker. Callbacks
     * that run afterwards see a null activity and skip UI updates.
     */
    public final void release() {
        if (this.activity != null) {
            // activity is cleared first, so onDrawFrame and drainQueue skip the tracker from then
            // on.
            this.activity = null;
        }
        if (this.context != null) {
            this.context = null;
        }
        if (this.renderProgram != null) {
            this.renderProgram = null;
        }
        // The recorder is released here; an error during release is ignored.
        if (this.mediaRecorder != null) {
            try {
                this.mediaRecorder.release();
            }
            catch (Exception ex) {}
            this.mediaRecorder = null;
        }
        if (this.recordWriter != null) {
            this.recordWriter = null;
        }
        if (this.encoderSurface != null) {
            this.encoderSurface = null;
        }
        if (this.hdrProcessor != null) {
            this.hdrProcessor = null;
        }
        if (this.outputFilter != null) {
            this.outputFilter = null;
        }
        if (this.recordListener != null) {
            this.recordListener = null;
        }
        // Released under renderLock so no other holder of the lock is using the tracker at the
        // same time.
        synchronized (this.renderLock) {
            if (this.cameraRenderer != null) {
                this.cameraRenderer.release();
                this.cameraRenderer = null;
            }
        }
        // A pending black-photo check is cancelled.
        if (this.handler != null && this.blackCheckTask != null) {
            this.handler.removeCallbacks(this.blackCheckTask);
        }
    }

    final Bitmap applySticker(final byte[] array, Bitmap fixOrientation, final File file) {
        if (fixOrientation == null) {
            // Decoded mutable; a decode failure shows a toast and the method returns null.
            fixOrientation = decodeBitmap(array, true);
            if (fixOrientation == null && this.activity != null) {
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_sticker_image)).show();
                }
                catch (Exception ex) {}
            }
            if (fixOrientation != null) {
                fixOrientation = fixOrientation(fixOrientation, array, file);
            }
        }
        if (fixOrientation != null && this.activity != null) {
            // The device's orientation in degrees from the activity's orientation tracker; 0, 90,
            // 180 and 270 each get their own mapping below.
            final int b = this.activity.orientationTracker.orientation;
            // Held upright with a landscape photo, the photo is turned 90 degrees before stickers
            // are drawn, so the portrait screen layout maps onto a portrait image.
            if (b == 0 && fixOrientation.getWidth() > fixOrientation.getHeight()) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                fixOrientation = Bitmap.createBitmap(fixOrientation, 0, 0, fixOrientation.getWidth(), fixOrientation.getHeight(), matrix, true);
            }
            final WindowManager windowManager = this.activity.getWindowManager();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Stickers are drawn on a copy of the same size and config; the input bitmap is left
            // as it was.
            final Bitmap bitmap2 = Bitmap.createBitmap(fixOrientation.getWidth(), fixOrientation.getHeight(), fixOrientation.getConfig());
            final Canvas c2 = new Canvas(bitmap2);
            c2.drawBitmap(fixOrientation, 0.0f, 0.0f, null);
            final StickerView stickerView = (StickerView) this.activity.findViewById(com.renbenix.camerahd.R.id.sticker_view);
            // Stickers are drawn in the map's iteration order, later ones on top of earlier ones.
            final LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
            final int height2 = stickerView.getHeight();
            final int width = stickerView.getWidth();
            for (final Integer key : bank.keySet()) {
                final StickerItem b2 = bank.get(key);
                final RectF dstRect = b2.dstRect;
                final float left = dstRect.left;
                final float right = dstRect.right;
                final float top = dstRect.top;
                final float bottom = dstRect.bottom;
                final float centerX = dstRect.centerX();
                final float centerY = dstRect.centerY();
                float n4;
                float n5;
                float n6;
                // n4 scales screen pixels to photo pixels along the screen's width: photo width
                // upright or at 180, photo height at 90 and 270. n5 and n6 shift each sticker to
                // where the turned screen lands on the photo.
                if (b != 0) {
                    if (b == 90) {
                        n4 = (float) fixOrientation.getHeight() / displayMetrics.widthPixels;
                        b2.matrix.postRotate(90.0f, centerX, centerY);
                        n6 = (left - top) * n4;
                        n5 = (height2 - bottom - left) * n4;
                    }
                    else if (b == 180) {
                        n4 = (float) fixOrientation.getWidth() / displayMetrics.widthPixels;
                        n5 = (width - right - left) * n4;
                        b2.matrix.postRotate(180.0f, centerX, centerY);
                        n6 = (height2 - bottom - top) * n4;
                    }
                    else if (b == 270) {
                        n4 = (float) fixOrientation.getHeight() / displayMetrics.widthPixels;
                        b2.matrix.postRotate(-90.0f, centerX, centerY);
                        n6 = (width - right - top) * n4;
                        n5 = (top - left) * n4;
                    }
                    else {
                        n4 = 1.0f;
                        n5 = 0.0f;
                        n6 = 0.0f;
                    }
                }
                else {
                    // Upright: a 3000-pixel-wide photo on a 1080-pixel-wide screen gives n4 ≈ 2.78
                    // and no shift.
                    n4 = (float) fixOrientation.getWidth() / displayMetrics.widthPixels;
                    n5 = 0.0f;
                    n6 = 0.0f;
                }
                // Map the sticker from view space onto the photo, draw it, then restore its matrix
                b2.matrix.postScale(n4, n4);
                b2.matrix.postTranslate(n5, n6);
                c2.drawBitmap(b2.bitmap, b2.matrix, null);
                // The translation, scale and rotation are undone in reverse order so each
                // sticker's matrix returns to its on-screen value.
                b2.matrix.postTranslate(-n5, -n6);
                final Matrix stickerMatrix = b2.matrix;
                final float inverseScale = 1.0f / n4;
                stickerMatrix.postScale(inverseScale, inverseScale);
                if (b != 0) {
                    if (b != 90) {
                        if (b != 180) {
                            if (b == 270) {
                                b2.matrix.postRotate(90.0f, centerX, centerY);
                            }
                        }
                        else {
                            b2.matrix.postRotate(-180.0f, centerX, centerY);
                        }
                    }
                    else {
                        b2.matrix.postRotate(-90.0f, centerX, centerY);
                    }
                }
            }
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Returns the stickered copy in place of the input.
            fixOrientation = bitmap2;
        }
        return fixOrientation;
    }

    private static Bitmap decodeBitmap(final byte[] array, final boolean mutable) {
        // inMutable lets the overlay helpers draw on the decoded bitmap with a Canvas; inPurgeable
        // only matters on API 19 and below. Returns null when the bytes cannot be decoded.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        if (Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true;
        }
        return BitmapFactory.decodeByteArray(array, 0, array.length, options);
    }

    /**
     * Decodes every frame at once, one thread each, and returns them in input order, or null when
     * any frame fails.
     */
    private static List<Bitmap> decodeBurst(final List<byte[]> list, final int n) {
        boolean b = true;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        final BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inMutable = false;
        if (Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true;
            options2.inPurgeable = true;
        }
        final DecodeThread[] array = new DecodeThread[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            // Only the base frame at index n is decoded mutable; the rest use immutable options.
            array[i] = new DecodeThread((i == n) ? options : options2, list.get(i));
        }
        for (int j = 0; j < list.size(); ++j) {
            // All threads start before the first join, so the decodes run in parallel.
            array[j].start();
        }
        int n2 = 0;
        try {
            while (n2 < list.size()) {
                // Joined in order; an interrupt marks the whole burst as failed.
                array[n2].join();
                ++n2;
            }
        }
        catch (InterruptedException ex) {
            b = false;
        }
        final ArrayList<Bitmap> list2 = new ArrayList<Bitmap>();
        int k = 0;
        boolean b2 = b;
        // A null bitmap, from an out-of-memory error or undecodable data, stops the loop and fails
        // the burst.
        while (k < list.size() && b2) {
            final Bitmap decodedBitmap = array[k].decodedBitmap;
            if (decodedBitmap == null) {
                b2 = false;
            }
            list2.add(decodedBitmap);
            ++k;
        }
        // On failure every decoded bitmap is recycled and null is returned, so callers never get a
        // partial burst.
        if (!b2) {
            for (int l = 0; l < list.size(); ++l) {
                if (array[l].decodedBitmap != null && !array[l].decodedBitmap.isRecycled()) {
                    array[l].decodedBitmap.recycle();
                    array[l].decodedBitmap = null;
                }
            }
            list2.clear();
            return null;
        }
        return list2;
    }

    static Bitmap fixOrientation(Bitmap bitmap, final byte[] array, final File file) {
        InputStream inputStream = null;
        try {
            ExifInterface exifInterface;
            // From API 24 ExifInterface can read the JPEG bytes directly; lower levels need the
            // file, and without one the bitmap comes back unchanged.
            if (Build.VERSION.SDK_INT >= 24) {
                inputStream = new ByteArrayInputStream(array);
                exifInterface = new ExifInterface(inputStream);
            }
            else {
                if (file == null) {
                    return bitmap;
                }
                exifInterface = new ExifInterface(file.getAbsolutePath());
            }
            boolean b = true;
            int n = 0;
            // EXIF orientation 6, 8 and 3 mean 90, 270 and 180 degrees; 1, an absent tag and the
            // mirrored values leave the bitmap alone.
            switch (exifInterface.getAttributeInt("Orientation", 1)) {
                case 6: {
                    n = 90;
                    break;
                }
                case 8: {
                    n = 270;
                    break;
                }
                case 3: {
                    n = 180;
                    break;
                }
                default: {
                    b = false;
                    break;
                }
            }
            if (b) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(n);
                final Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source bitmap is recycled when rotation produced a new one, so callers must
                // use the returned bitmap.
                if (bitmap2 != bitmap) {
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
            }
        }
        catch (IOException ex2) {
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex3) {}
            }
        }
        return bitmap;
    }

    /**
     * Draws onto the bitmap in place, so a passed bitmap must be mutable; when only bytes are
     * given, they are decoded mutable and EXIF-rotated first.
     */
    final Bitmap addDateStamp(final byte[] array, Bitmap fixOrientation, final File file, final Date date) {
        SharedPreferences sharedPreferences;
        if (this.activity != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        }
        else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext());
        }
        if (fixOrientation == null) {
            fixOrientation = decodeBitmap(array, true);
            if (fixOrientation == null && this.activity != null) {
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_stamp)).show();
                }
                catch (Exception ex) {}
            }
            if (fixOrientation != null) {
                fixOrientation = fixOrientation(fixOrientation, array, file);
            }
        }
        if (fixOrientation != null) {
            final String string = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
            final String string2 = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
            final int width = fixOrientation.getWidth();
            final int height = fixOrientation.getHeight();
            final Canvas c2 = new Canvas(fixOrientation);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(-1426063361);
            // Sizes scale with the short side over 288: a 3000×4000 photo gives 10.42, a text size
            // of 125 px and a margin of 83 px.
            final float n = (width < height ? width : height) / 288.0f;
            paint.setTextSize((int) (12.0f * n + 0.5f));
            final int n2 = (int) (n * 8.0f + 0.5f);
            // The baseline sits one margin above the bottom edge.
            final int alignment = height - n2;
            paint.setTextAlign(Paint.Align.RIGHT);
            String string3 = "";
            if (!string.equals("preference_stamp_dateformat_none")) {
                // Three explicit date layouts; any other value falls back to the default-locale
                // date format.
                switch (string) {
                    case "preference_stamp_dateformat_yyyymmdd": {
                        string3 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
                        break;
                    }
                    case "preference_stamp_dateformat_ddmmyyyy": {
                        string3 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
                        break;
                    }
                    case "preference_stamp_dateformat_mmddyyyy": {
                        string3 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
                        break;
                    }
                    default: {
                        string3 = DateFormat.getDateInstance().format(date);
                        break;
                    }
                }
            }
            String string4 = "";
            if (!string2.equals("preference_stamp_timeformat_none")) {
                // 12-hour, 24-hour, or the default-locale time format for any other value.
                switch (string2) {
                    case "preference_stamp_timeformat_12hour": {
                        string4 = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(date);
                        break;
                    }
                    case "preference_stamp_timeformat_24hour": {
                        string4 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
                        break;
                    }
                    default: {
                        string4 = DateFormat.getTimeInstance().format(date);
                        break;
                    }
                }
            }
            // Date and time are joined with one space; either one alone is drawn without it.
            if (string3.length() > 0 || string4.length() > 0) {
                String string5 = "";
                if (string3.length() > 0) {
                    string5 = "" + string3;
                }
                String string6;
                if (string4.length() > 0) {
                    if (string5.length() > 0) {
                        string6 = string5 + " ";
                    }
                    else {
                        string6 = string5;
                    }
                    string6 += string4;
                }
                else {
                    string6 = string5;
                }
                // Right-aligned one margin from the right edge, bottom-aligned at the baseline
                // above.
                this.drawStampText(c2, paint, string6, width - n2, alignment, Alignment.ALIGNMENT_BOTTOM);
            }
        }
        return fixOrientation;
    }

    /**
     * Returns a new ARGB_8888 copy with a logo near the bottom-right corner; the input bitmap is
     * not drawn on.
     */
    final Bitmap addWatermark(final byte[] array, Bitmap fixOrientation, final File file, final boolean b) {
        if (fixOrientation == null) {
            fixOrientation = decodeBitmap(array, true);
            if (fixOrientation == null && this.activity != null) {
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_add_watermark)).show();
                }
                catch (Exception ex) {}
            }
            if (fixOrientation != null) {
                fixOrientation = fixOrientation(fixOrientation, array, file);
            }
        }
        Bitmap bitmap = fixOrientation;
        if (fixOrientation != null) {
            final int width = fixOrientation.getWidth();
            final int height = fixOrientation.getHeight();
            // Same 288 basis as the date stamp: a 3000-pixel short side gives a 125 px text line,
            // an 83 px margin and a 375 px logo.
            final float n3 = (width >= height ? height : width) / 288.0f;
            final int n4 = (int) (n3 * 12.0f + 0.5f);
            final int n5 = (int) (n3 * 8.0f + 0.5f);
            final Bitmap decodeResource = BitmapFactory.decodeResource(S10CamerahdApplication.getAppContext().getResources(),
                    this.watermarkIcons[this.random.nextInt(7)]);
            final int n6 = n4 * 3;
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodeResource, n6, n6, true);
            final Bitmap bitmap2 = Bitmap.createBitmap(fixOrientation.getWidth(), fixOrientation.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap2);
            c.drawBitmap(fixOrientation, 0.0f, 0.0f, null);
            final boolean b2 = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext())
                    .getBoolean("preference_photo_location_watermark", false);
            // With both date stamp and location text, the logo is raised above two text lines plus
            // 14 dp; with neither it sits at the bottom edge 10 dp from the right; with one of
            // them it is raised one line plus 12 dp.
            if (b && b2) {
                final int n7 = n4 * 2;
                c.drawBitmap(scaledBitmap, null, new RectF(c.getWidth() - scaledBitmap.getWidth() - n5,
                        c.getHeight() - scaledBitmap.getHeight() - n7 - com.blankj.utilcode.util.SizeUtils.dp2px(14.0f),
                        c.getWidth() - n5, c.getHeight() - n7 - com.blankj.utilcode.util.SizeUtils.dp2px(14.0f)), null);
            }
            else if (!b && !b2) {
                c.drawBitmap(scaledBitmap, null, new RectF(c.getWidth() - scaledBitmap.getWidth() - com.blankj.utilcode.util.SizeUtils.dp2px(10.0f),
                        c.getHeight() - scaledBitmap.getHeight(),
                        c.getWidth() - com.blankj.utilcode.util.SizeUtils.dp2px(10.0f), c.getHeight()), null);
            }
            else {
                c.drawBitmap(scaledBitmap, null, new RectF(c.getWidth() - scaledBitmap.getWidth() - n5,
                        c.getHeight() - scaledBitmap.getHeight() - n4 - com.blankj.utilcode.util.SizeUtils.dp2px(12.0f),
                        c.getWidth() - n5, c.getHeight() - n4 - com.blankj.utilcode.util.SizeUtils.dp2px(12.0f)), null);
            }
            bitmap = bitmap2;
        }
        return bitmap;
    }

    /**
     * Draws the stored location text onto the bitmap in place, right-aligned at the stamp's
     * margin.
     */
    final Bitmap addLocationWatermark(final byte[] array, Bitmap fixOrientation, final File file, final boolean b) {
        if (fixOrientation == null) {
            fixOrientation = decodeBitmap(array, true);
            if (fixOrientation == null && this.activity != null) {
                try {
                    ToastCompat.makeText(this.activity,
                            this.activity.getResources().getString(com.renbenix.camerahd.R.string.failed_to_add_location_watermark)).show();
                }
                catch (Exception ex) {}
            }
            if (fixOrientation != null) {
                fixOrientation = fixOrientation(fixOrientation, array, file);
            }
        }
        if (fixOrientation != null) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(-1426063361);
            final int width = fixOrientation.getWidth();
            final int height = fixOrientation.getHeight();
            final float n2 = (width < height ? width : height) / 288.0f;
            final int n3 = (int) (12.0f * n2 + 0.5f);
            paint.setTextSize(n3);
            final int margin = (int) (n2 * 8.0f + 0.5f);
            final int alignment = height - margin;
            final Canvas canvas = new Canvas(fixOrientation);
            // The text comes from the location_watermark_info preference, "no location info" when
            // unset.
            final String string = PreferenceManager.getDefaultSharedPreferences(S10CamerahdApplication.getAppContext())
                    .getString("location_watermark_info", "no location info");
            // With a date stamp present the text moves up by one text size plus 8 dp so it sits
            // above the date line.
            if (b) {
                this.drawStampText(canvas, paint, string, width - margin, alignment - n3 - com.blankj.utilcode.util.SizeUtils.dp2px(8.0f),
                        Alignment.ALIGNMENT_BOTTOM);
            }
            else {
                this.drawStampText(canvas, paint, string, width - margin, alignment, Alignment.ALIGNMENT_BOTTOM);
            }
        }
        return fixOrientation;
    }

    private void drawStampText(final Canvas canvas, final Paint paint, final String text, final int x, int y, final Alignment alignment) {
        // Screen density for the 2 dp padding, from the activity or, after release, the
        // application.
        final float density = this.activity != null ? this.activity.getResources().getDisplayMetrics().density
                : S10CamerahdApplication.getAppContext().getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        // Opaque black. setAlpha(64) then makes it about 25% opaque, before the
        // colour is replaced at the end.
        paint.setColor(Color.BLACK);
        paint.setAlpha(64);
        // Bounds are measured relative to the drawing origin.
        paint.getTextBounds(text, 0, text.length(), this.textBounds);
        // 2 dp of padding: density 3 gives (int) 6.5 = 6 px.
        final int padding = (int) (density * 2.0f + 0.5f);
        // Right and centre alignment draw text to the left of x, so the bounds are shifted by the
        // full or half text width to match.
        if (paint.getTextAlign() == Paint.Align.RIGHT || paint.getTextAlign() == Paint.Align.CENTER) {
            float shift = paint.measureText(text);
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                shift /= 2.0f;
            }
            this.textBounds.left = (int) (this.textBounds.left - shift);
            this.textBounds.right = (int) (this.textBounds.right - shift);
        }
        // Moves the bounds to x, widened by the padding on both sides.
        this.textBounds.left += x - padding;
        this.textBounds.right += x + padding;
        // For top and centre alignment y is moved down by this offset so the glyphs' top lands
        // near y.
        final int offset = -this.textBounds.top + padding - 1;
        if (alignment == Alignment.ALIGNMENT_TOP) {
            final int boxHeight = this.textBounds.bottom - this.textBounds.top + padding * 2;
            this.textBounds.top = y - 1;
            this.textBounds.bottom = this.textBounds.top + boxHeight;
            y += offset;
        }
        else if (alignment == Alignment.ALIGNMENT_CENTRE) {
            final int boxHeight = this.textBounds.bottom - this.textBounds.top + padding * 2;
            final int top = this.textBounds.top;
            final double middle = y - 1 + (this.textBounds.top + y - padding);
            this.textBounds.top = (int) (middle * 0.5);
            this.textBounds.bottom = this.textBounds.top + boxHeight;
            y += (int) (offset * 0.5);
        }
        else {
            // Bottom alignment keeps y as the baseline and pads the bounds above and below it.
            this.textBounds.top += y - padding;
            this.textBounds.bottom += padding + y;
        }
        // The text itself is drawn at (x, y) in this colour.
        paint.setColor(-1426063361);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Focus frame for CanvasView: a dark square around the focus point while a focus run shows.
     * The paint keeps its style and stroke width.
     */
    public final void drawBase(final Canvas canvas) {
        final CameraState state = this.activity != null ? this.activity.cameraState : null;
        // Nothing is drawn when there is no camera state, focus has settled, or no focus run has
        // started.
        if (state == null || state.focusStatus == CameraState.FOCUS_SETTLED || state.focusStartTime == -1L) {
            return;
        }
        final float density = this.activity.getResources().getDisplayMetrics().density;
        // Half of the square's side: 36 dp is 108 px at density 3, giving a 216 px square centred
        // on the focus point.
        final float half = 36.0f * density;
        final Paint.Style style = this.paint.getStyle();
        final float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4.0f * density);
        this.paint.setColor(0x60000000);
        canvas.drawRect(state.focusX - half, state.focusY - half, state.focusX + half, state.focusY + half, this.paint);
        this.paint.setStyle(style);
        this.paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Colours the focus frame by its state: white while focusing, green when focused, red when
     * focusing failed, with a dot in the middle.
     */
    public final void drawDetails(final Canvas canvas) {
        final CameraState state = this.activity != null ? this.activity.cameraState : null;
        if (state == null || state.focusStatus == CameraState.FOCUS_SETTLED || state.focusStartTime == -1L) {
            return;
        }
        final float density = this.activity.getResources().getDisplayMetrics().density;
        final float half = 36.0f * density;
        if (state.focusStatus == CameraState.FOCUS_DONE) {
            this.paint.setColor(Color.GREEN);
        }
        else if (state.focusStatus == CameraState.FOCUS_FAILED) {
            this.paint.setColor(Color.RED);
        }
        else {
            this.paint.setColor(Color.WHITE);
        }
        final Paint.Style style = this.paint.getStyle();
        final float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStyle(Paint.Style.STROKE);
        // A 1.5 dp outline, thinner than drawBase's 4 dp.
        this.paint.setStrokeWidth(1.5f * density);
        canvas.drawRect(state.focusX - half, state.focusY - half, state.focusX + half, state.focusY + half, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        // A filled dot of 3 dp radius at the focus point.
        canvas.drawCircle(state.focusX, state.focusY, 3.0f * density, this.paint);
        this.paint.setStyle(style);
        this.paint.setStrokeWidth(strokeWidth);
    }

    /**
     * A box around each tracked face, from the bounds of its landmark points. The paint keeps its
     * style and stroke width.
     */
    public final void drawExtras(final Canvas canvas) {
        if (this.activity == null || !this.activity.faceTrackingEnabled) {
            return;
        }
        final Paint.Style style = this.paint.getStyle();
        final float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f * this.activity.getResources().getDisplayMetrics().density);
        this.paint.setColor(Color.YELLOW);
        synchronized (this.renderLock) {
            // Bounded by faceCount and by the five rows of facePoints.
            for (int i = 0; i < this.faceCount && i < this.facePoints.length; ++i) {
                // Starts inverted so the first point sets all four edges.
                final RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
                for (final PointF point : this.facePoints[i]) {
                    box.set(Math.min(box.left, point.x), Math.min(box.top, point.y), Math.max(box.right, point.x),
                            Math.max(box.bottom, point.y));
                }
                canvas.drawRect(box, this.paint);
            }
        }
        this.paint.setStyle(style);
        this.paint.setStrokeWidth(strokeWidth);
    }

    public final void createSnapshotBitmap() {
        // readSnapshot copies into this bitmap, so it must exist and be sized to the current view
        // before that call.
        this.snapshotBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    }

    public final Bitmap readSnapshot() {
        // GL thread only; the same bitmap is overwritten and returned by every call, rows still
        // bottom-up, which flipBitmap turns upright.
        this.frameBuffer.bind();
        final IntBuffer wrap = IntBuffer.allocate(this.viewWidth * this.viewHeight);
        GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, wrap);
        this.snapshotBitmap.copyPixelsFromBuffer(IntBuffer.wrap(wrap.array()));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return this.snapshotBitmap;
    }

    public final Bitmap flipBitmap(final Bitmap bitmap) {
        // Returns a vertically flipped copy using flipMatrix.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), this.flipMatrix, true);
    }

    public final void postRunnable(final Runnable runnable) {
        // Type 6 on runnableQueue: it runs at the end of the next drawn frame, after frameBuffer
        // is filled.
        final RenderCommand renderCommand = this.commandPool.obtain();
        renderCommand.type = 6;
        renderCommand.payload = runnable;
        renderCommand.extra = null;
        synchronized (this.runnableQueue) {
            this.runnableQueue.add(renderCommand);
        }
    }

    static EGLContext currentEglContext() {
        // Only meaningful on the GL thread; a thread with no current context gets EGL_NO_CONTEXT.
        return EGL14.eglGetCurrentContext();
    }

    private static float flipCoord(final float coord, final float margin) {
        // Expects table entries of exactly 0 or 1: 0 becomes the margin and anything else 1 minus
        // it, e.g. margin 0.056 maps 0 to 0.056 and 1 to 0.944.
        if (coord == 0.0f) {
            return margin;
        }
        return 1.0f - margin;
    }

    /**
     * Vertical placement of drawStampText's bounds relative to y.
     */
    public enum Alignment
    {
        ALIGNMENT_TOP,
        ALIGNMENT_CENTRE,
        ALIGNMENT_BOTTOM;
    }

    /**
     * Receives the burst's JPEG frames; the middle one becomes the HDR base.
     */
    public interface BurstCallback
    {
        void onBurstTaken(final List<byte[]> p0);
    }

    /**
     * Decodes one JPEG on its own thread; decodedBitmap stays null on out-of-memory or bad data,
     * and decodeBurst reads it only after join.
     */
    static final class DecodeThread extends Thread
    {
        final BitmapFactory.Options decodeOptions;
        final byte[] imageData;
        Bitmap decodedBitmap;

        DecodeThread(final BitmapFactory.Options decodeOptions, final byte[] imageData) {
            this.decodeOptions = decodeOptions;
            this.imageData = imageData;
        }

        @Override
        public final void run() {
            try {
                this.decodedBitmap = BitmapFactory.decodeByteArray(this.imageData, 0, this.imageData.length, this.decodeOptions);
            }
            catch (OutOfMemoryError outOfMemoryError) {}
        }
    }

    /**
     * Connects on construction, scans the path once the connection is up and disconnects when the
     * scan completes.
     */
    public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection scannerConnection;
        private String filePath;
        private Context context;

        public MediaScanClient(final Context context, final String filePath) {
            this.context = context;
            this.filePath = filePath;
            this.scannerConnection = new MediaScannerConnection(context, this);
            this.scannerConnection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            // A null MIME type leaves the scanner to infer it from the file name.
            this.scannerConnection.scanFile(this.filePath, null);
        }

        @Override
        public final void onScanCompleted(final String s, final Uri uri) {
            this.scannerConnection.disconnect();
        }
    }

    /**
     * onPictureTaken may receive null or empty data, which sends the capture to onPreviewCapture.
     */
    public interface PhotoCallback
    {
        void onPreviewCapture();

        void onPictureTaken(final byte[] p0);
    }

    /**
     * A pooled unit of work for drainQueue; type selects how payload and extra are read.
     */
    static final class RenderCommand
    {
        int type;
        Object payload;
        Object extra;
    }
}
