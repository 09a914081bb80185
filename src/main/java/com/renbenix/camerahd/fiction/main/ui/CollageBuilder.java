/*
 * Collects rendered camera frames into a collage. setLayout fixes how many frames the layout
 * needs, startTimer grabs a frame on the GL render thread at each tick, and addBitmap stores
 * frames until the last one arrives. That last frame is composed with the earlier ones into one
 * square bitmap and the frame list is cleared. The result is then saved to a new file and added to
 * the gallery, thumbnail cache and preview. The frame list, the running flag and timerTask are
 * shared by the timer, GL and UI threads.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;

import com.base.common.toast.ToastCompat;
import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.camera.SaveCallback;
import com.renbenix.camerahd.fiction.main.ui.module.CollageIndicatorView;
import com.renbenix.camerahd.fiction.main.util.AppUtils;
import com.renbenix.camerahd.fiction.main.util.ImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CollageBuilder {

	S10CamerahdActivity activity;
	CollageIndicatorView indicator;

	int layoutType = 0;
	/**
	 * Frames the current layout needs, set only by setLayout for types 1 to 6. While it is 0,
	 * every frame takes the compose branch, which builds nothing and just resets.
	 */
	private int photoCount = 0;
	/** Synchronized because frames arrive on the camera queue thread and resets on the UI thread. */
	List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

	/**
	 * Holds 1 while a capture task is scheduled and 0 otherwise; it is volatile because the timer,
	 * GL and UI threads all read or write it.
	 */
	private volatile int running = 0;
	/**
	 * A single Timer serves every capture run. stopTimer cancels only the task, so startTimer can
	 * schedule on this Timer again, which a cancelled Timer would refuse.
	 */
	private final Timer timer = new Timer();
	/**
	 * Null once stopped; queued snapshot events check it to drop frames captured after a stop.
	 */
	TimerTask timerTask;

	File outputFile = null;

	public CollageBuilder(S10CamerahdActivity activity, CollageIndicatorView indicator) {
		this.activity = activity;
		this.indicator = indicator;
	}

	/**
	 * With photoCount 4, frames arriving at list sizes 0, 1 and 2 pass the size < 3 check and are
	 * stored, and the fourth sees size 3 and completes the collage. Indicator updates are posted
	 * to the UI thread because the timer drives this method from the GL thread.
	 */
	public void addBitmap(Bitmap bitmap) {
		// keep collecting until only the last photo of the collage is missing
		if (bitmaps.size() < photoCount - 1) {
			bitmaps.add(bitmap);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicator.setIndex(bitmaps.size());
				}
			});
			return;
		}

		// last photo arrived: compose, save and reset
		if (isRunning()) stopTimer();
		bitmaps.add(bitmap);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				indicator.setIndex(0);
			}
		});

		Bitmap outputBitmap = null;

		// Each branch reads photoCount frames and takes its size from the first. Any other
		// layoutType leaves outputBitmap null, so nothing is saved.
		if (layoutType == 1) {
			outputBitmap = composeStrip2(bitmaps);
		} else if (layoutType == 2) {
			outputBitmap = composeStrip2Vertical(bitmaps);
		} else if (layoutType == 3) {
			outputBitmap = composeGrid2x2(bitmaps);
		} else if (layoutType == 4) {
			outputBitmap = composeStrip3(bitmaps);
		} else if (layoutType == 5) {
			outputBitmap = composeStrip3Vertical(bitmaps);
		}  else if (layoutType == 6) {
			outputBitmap = composeGrid3x3(bitmaps);
		}
		// Frames are cleared before saving, so even a file-creation failure leaves the builder
		// ready for a new collage.
		reset();
		if (outputBitmap != null) {
			try {
                this.outputFile = activity.storageHelper.createFile(AppUtils.generatePhotoName());
			} catch (Exception e) {
				// If the file cannot be created, the collage is discarded and the user is told.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastCompat.makeText(activity, activity.getResources().getString(R.string.failed_to_take_picture)).show();
					}
				});
				return;
			}
			// Only a successful save opens the review screen for outputFile; a non-null exception
			// shows nothing.
			SaveCallback callback = new SaveCallback() {
				@Override
				public void onSaved(Exception exception) {
					if (exception == null) {
						if (activity != null) {
							activity.showReviewPicture(outputFile.getAbsolutePath());
						} else {
							LocalBroadcastManager.getInstance(S10CamerahdApplication.getAppContext()).sendBroadcast(new Intent("show_review_picture"));
						}
					}
				}
			};
            ImageSaver.saveBitmap(outputBitmap, this.outputFile.getAbsolutePath(), callback);
			activity.glRender.addToGallery(this.outputFile);

			activity.previewPanel.thumbnailCache.addFile(this.outputFile);

			// Sets the thumbnail to 100 px wide, with height scaled by the same ratio; a 2160x2160
			// collage gives a ratio of about 0.046 and a 100x100 thumbnail.
			float targetRatio = 100.0f / outputBitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(targetRatio, targetRatio);

			activity.photoSaved = true;

			Bitmap resized = Bitmap.createBitmap(outputBitmap, 0, 0, outputBitmap.getWidth(), outputBitmap.getHeight(), matrix, true);
			activity.previewPanel.thumbnailCache.putThumbnail(this.outputFile.getAbsolutePath(), resized);
			activity.refreshPreview(false);
		}
	}

	/**
	 * Places two centred columns, each h/2 wide and full height, side by side in an h-by-h square.
	 * For 1920x1080 frames, wh is 540 and inset is 690, so columns 690 to 1229 fill x 0 and x 540.
	 * With w below h/2 the inset is negative and createBitmap throws.
	 */
	private static Bitmap composeStrip2(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap((int) h, (int) h, Bitmap.Config.ARGB_8888);

		Bitmap bm01 = bitmaps.get(0);
		int wh = h / 2;
		int inset = (w - wh)/2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, inset, 0, wh, h);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm12 = Bitmap.createBitmap(bm02, inset, 0, wh, h);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm12, wh, 0, paint);

		bm11.recycle();
		bm12.recycle();

		return result;
	}

	/**
	 * Vertical form of composeStrip2: two centred rows w/2 high are stacked in a w-by-w square.
	 * For 1080x1920 frames these are rows 690 to 1229, placed at y 0 and y 540.
	 */
	private static Bitmap composeStrip2Vertical(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap((int) w, (int) w, Bitmap.Config.ARGB_8888);
		Bitmap bm01 = bitmaps.get(0);
		int wh = w / 2;
		int inset = (h - wh)/2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, 0, inset, w, wh);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm22 = Bitmap.createBitmap(bm02, 0, inset, w, wh);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm22, 0, wh, paint);

		bm11.recycle();
		bm22.recycle();

		return result;
	}

	/**
	 * Crops each of four frames to its centred w-by-w square and lays them out row-major in a 2w
	 * square: 0 top left, 1 top right, 2 bottom left, 3 bottom right. 1080x1920 frames give inset
	 * 420 and a 2160x2160 result.
	 */
	private static Bitmap composeGrid2x2(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap((int) w * 2, (int) w * 2, Bitmap.Config.ARGB_8888);
		Bitmap bm01 = bitmaps.get(0);
		int inset = (h - w) / 2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, 0, inset, w, w);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm12 = Bitmap.createBitmap(bm02, 0, inset, w, w);
		Bitmap bm03 = bitmaps.get(2);
		Bitmap bm13 = Bitmap.createBitmap(bm03, 0, inset, w, w);
		Bitmap bm04 = bitmaps.get(3);
		Bitmap bm14 = Bitmap.createBitmap(bm04, 0, inset, w, w);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm12, w, 0, paint);
		canvas.drawBitmap(bm13, 0, w, paint);
		canvas.drawBitmap(bm14, w, w, paint);

		bm11.recycle();
		bm12.recycle();
		bm13.recycle();
		bm14.recycle();

		return result;
	}

	/**
	 * Three centred columns h/3 wide fill an h-by-h square at x 0, h/3 and h*2/3; 1920x1080 frames
	 * give wh 360 and inset 780. When h is not a multiple of 3, rounding leaves up to two pixel
	 * columns transparent.
	 */
	private static Bitmap composeStrip3(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap((int) h, (int) h, Bitmap.Config.ARGB_8888);

		Bitmap bm01 = bitmaps.get(0);
		int wh = h / 3;
		int inset = (w - wh)/2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, inset, 0, wh, h);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm12 = Bitmap.createBitmap(bm02, inset, 0, wh, h);
		Bitmap bm03 = bitmaps.get(2);
		Bitmap bm13 = Bitmap.createBitmap(bm03, inset, 0, wh, h);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm12, wh, 0, paint);
		canvas.drawBitmap(bm13, h*2/3, 0, paint);

		bm11.recycle();
		bm12.recycle();
		bm13.recycle();

		return result;
	}

	/**
	 * The vertical form of composeStrip3: three centred rows w/3 high sit at y 0, w/3 and w*2/3 in
	 * a w-by-w square.
	 */
	private static Bitmap composeStrip3Vertical(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap((int) w, (int) w, Bitmap.Config.ARGB_8888);
		Bitmap bm01 = bitmaps.get(0);
		int wh = w / 3;
		int inset = (h - wh)/2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, 0, inset, w, wh);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm22 = Bitmap.createBitmap(bm02, 0, inset, w, wh);
		Bitmap bm03 = bitmaps.get(2);
		Bitmap bm23 = Bitmap.createBitmap(bm03, 0, inset, w, wh);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm22, 0, wh, paint);
		canvas.drawBitmap(bm23, 0, w*2/3, paint);

		bm11.recycle();
		bm22.recycle();
		bm23.recycle();

		return result;
	}

	/**
	 * Nine centred w-by-w crops fill a 3w square row-major, with indices 0 to 2 on the top row.
	 * For 1080x1920 frames that is a 3240x3240 ARGB_8888 bitmap of about 42 MB, allocated while
	 * all nine frames are still in the list.
	 */
	private static Bitmap composeGrid3x3(List<Bitmap> bitmaps) {
		int w = bitmaps.get(0).getWidth();
		int h = bitmaps.get(0).getHeight();

		Bitmap result = Bitmap.createBitmap(w * 3, w * 3, Bitmap.Config.ARGB_8888);
		Bitmap bm01 = bitmaps.get(0);
		int inset = (h - w) / 2;
		Bitmap bm11 = Bitmap.createBitmap(bm01, 0, inset, w, w);
		Bitmap bm02 = bitmaps.get(1);
		Bitmap bm12 = Bitmap.createBitmap(bm02, 0, inset, w, w);
		Bitmap bm03 = bitmaps.get(2);
		Bitmap bm13 = Bitmap.createBitmap(bm03, 0, inset, w, w);
		Bitmap bm04 = bitmaps.get(3);
		Bitmap bm14 = Bitmap.createBitmap(bm04, 0, inset, w, w);
		Bitmap bm05 = bitmaps.get(4);
		Bitmap bm15 = Bitmap.createBitmap(bm05, 0, inset, w, w);
		Bitmap bm06 = bitmaps.get(5);
		Bitmap bm16 = Bitmap.createBitmap(bm06, 0, inset, w, w);
		Bitmap bm07 = bitmaps.get(6);
		Bitmap bm17 = Bitmap.createBitmap(bm07, 0, inset, w, w);
		Bitmap bm08 = bitmaps.get(7);
		Bitmap bm18 = Bitmap.createBitmap(bm08, 0, inset, w, w);
		Bitmap bm09 = bitmaps.get(8);
		Bitmap bm19 = Bitmap.createBitmap(bm09, 0, inset, w, w);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(bm11, 0, 0, paint);
		canvas.drawBitmap(bm12, w, 0, paint);
		canvas.drawBitmap(bm13, w*2, 0, paint);
		canvas.drawBitmap(bm14, 0, w, paint);
		canvas.drawBitmap(bm15, w, w, paint);
		canvas.drawBitmap(bm16, w*2, w, paint);
		canvas.drawBitmap(bm17, 0, w*2, paint);
		canvas.drawBitmap(bm18, w, w*2, paint);
		canvas.drawBitmap(bm19, w*2, w*2, paint);

		bm11.recycle();
		bm12.recycle();
		bm13.recycle();
		bm14.recycle();
		bm15.recycle();
		bm16.recycle();
		bm17.recycle();
		bm18.recycle();
		bm19.recycle();

		return result;
	}

	/**
	 * Only a change of type does anything: it clears frames, stops capture and sets photoCount to
	 * 2, 2, 4, 3, 3 or 9 for types 1 to 6. Other types keep the previous count and make addBitmap
	 * build nothing.
	 */
	public void setLayout(int type) {
		if (layoutType != type) {
			layoutType = type;
			reset();
			if (layoutType == 1) {
				photoCount = 2;
			} else if (layoutType == 2) {
				photoCount = 2;
			} else if (layoutType == 3) {
				photoCount = 4;
			} else if (layoutType == 4) {
				photoCount = 3;
			} else if (layoutType == 5) {
				photoCount = 3;
			} else if (layoutType == 6) {
				photoCount = 9;
			}
			indicator.setCollageFlag(type);
		}
	}

	public void reset() {
		bitmaps.clear();
		if (isRunning()) stopTimer();
	}



	/**
	 * Marks capture as running and schedules the task to fire after interval ms and then every
	 * interval ms; Timer rejects an interval of 0 or less. Each tick queues a snapshot on the GL
	 * thread and runs it through flipBitmap. It then posts showCaptureEffect to the UI thread and
	 * passes the frame to addBitmap.
	 */
	public void startTimer(final long interval) {
		running = 1;
		final class CollageTimerTask extends TimerTask {
			@Override
			public void run() {
				activity.glSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						activity.glRender.createSnapshotBitmap();
						final Bitmap captured = activity.glRender.readSnapshot();
						final Bitmap bitmap = activity.glRender.flipBitmap(captured);
						// A null timerTask means stopTimer ran after this event was queued, so the
						// frame is discarded.
						if (timerTask != null) {
							if (interval > 0) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											activity.showCaptureEffect();
										} catch (Exception e) {
											return;
										}
									}
								});
							}
							addBitmap(bitmap);
						}
					}
				});
			}
		}
		timerTask = new CollageTimerTask();
		timer.schedule(timerTask, interval, interval);
	}

	private void stopTimer() {
		if (isRunning()) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			running = 0;
		}
	}

	private boolean isRunning() {
		return running == 1;
	}

}
