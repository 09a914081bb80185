package com.renbenix.camerahd.fiction.main.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small app-wide helpers: photo file names, the camera availability check and file extensions.
 */
public final class AppUtils {

    private static long lastNameMillis;

    private AppUtils() {
    }

    /**
     * A photo name like IMG_20240131_235959_123.jpg. Two calls in the same millisecond still get
     * different names: the later one is moved on by a millisecond.
     */
    public static synchronized String generatePhotoName() {
        long millis = System.currentTimeMillis();
        if (millis <= lastNameMillis) {
            millis = lastNameMillis + 1L;
        }
        lastNameMillis = millis;
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(millis)) + ".jpg";
    }

    /**
     * True when the camera may not be used: no context, or the camera permission is not granted.
     */
    public static boolean isUnavailable(final Context context) {
        return context == null
                || context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The extension of a file name or path without the dot, or "" when it has none.
     */
    public static String getFileExtension(final String path) {
        if (path == null) {
            return "";
        }
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Told when a recording ends: the video path, or null when the recording failed.
     */
    public interface RecordCallback {
        void onRecordFinished(String path);
    }
}
