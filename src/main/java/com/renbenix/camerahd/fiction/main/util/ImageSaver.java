package com.renbenix.camerahd.fiction.main.util;

import android.graphics.Bitmap;

import com.renbenix.camerahd.fiction.main.camera.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes photos as JPEG files on the calling thread.
 */
public final class ImageSaver {

    private static final int JPEG_QUALITY = 100;

    private ImageSaver() {
    }

    /**
     * Encodes the bitmap to path, then tells the callback (may be null) on the calling thread, so
     * the file is complete when this returns. Callers post their own UI work.
     */
    public static void saveBitmap(final Bitmap bitmap, final String path, final SaveCallback callback) {
        Exception error = null;
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IOException("no bitmap to save");
            }
            prepareFile(path);
            final FileOutputStream out = new FileOutputStream(path);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("could not encode " + path);
                }
            }
            finally {
                out.close();
            }
        }
        catch (Exception ex) {
            error = ex;
        }
        if (callback != null) {
            callback.onSaved(error);
        }
    }

    /**
     * Creates the parent folders and an empty file at path, unless the file already exists.
     */
    public static void prepareFile(final String path) throws IOException {
        final File file = new File(path);
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("could not create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("could not create " + file);
        }
    }
}
