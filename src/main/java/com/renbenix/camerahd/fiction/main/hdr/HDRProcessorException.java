package com.renbenix.camerahd.fiction.main.hdr;

/**
 * Why HDRProcessor could not merge a burst; code 1 means the images cannot be merged at all
 * (fewer than two, missing, or of different sizes).
 */
public class HDRProcessorException extends Exception {

    public static final int INVALID_IMAGES = 1;

    private final int code;

    public HDRProcessorException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
