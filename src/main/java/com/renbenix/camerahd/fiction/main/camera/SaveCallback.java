package com.renbenix.camerahd.fiction.main.camera;

/**
 * Told when a photo file has been written: a null exception means it was saved.
 */
public interface SaveCallback {
    void onSaved(Exception e);
}
