package com.renbenix.camerahd.fiction.main.hdr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Merges a burst of differently exposed photos into one image, in plain Java: each photo is
 * brought to the middle one's exposure, then a per-pixel weighted average in linear light, where
 * well-exposed (mid-tone) pixels weigh most, is followed by tone mapping back to displayable
 * values.
 */
public class HDRProcessor {

    /** How the merged linear values are brought back into 0..1. */
    public enum TonemappingAlgorithm {
        /** Reinhard's L/(1+L) on the luminance, scaled so the merge's brightest pixel is white. */
        TONEMAPALGORITHM_REINHARD
    }

    // Reinhard's key: the scene's average luminance is mapped to this middle grey
    private static final float KEY = 0.18f;
    private static final float LOG_DELTA = 1.0e-4f;
    private static final int ENCODE_STEPS = 4096;
    // 8-bit value to linear light (gamma 2.2), and the mid-tone weight of an 8-bit luma
    private static final float[] LINEAR = new float[256];
    private static final float[] WEIGHT = new float[256];
    // Linear light in ENCODE_STEPS steps back to 8 bits
    private static final int[] ENCODE = new int[ENCODE_STEPS + 1];

    static {
        for (int i = 0; i < 256; ++i) {
            final float v = i / 255.0f;
            LINEAR[i] = (float) Math.pow(v, 2.2);
            // A bell around 0.5 (sigma 0.2): 0.5 weighs 1, black and white about 0.04. The small
            // floor keeps a pixel that is black or white in every exposure defined.
            WEIGHT[i] = (float) Math.exp(-(v - 0.5f) * (v - 0.5f) / 0.08f) + 1.0e-4f;
        }
        for (int i = 0; i <= ENCODE_STEPS; ++i) {
            ENCODE[i] = Math.round((float) Math.pow(i / (float) ENCODE_STEPS, 1.0 / 2.2) * 255.0f);
        }
    }

    /** The merge needs nothing from the context; the renderer hands one in as to its other helpers. */
    public HDRProcessor(final Context context) {
    }

    /**
     * Merges the images and writes the result into the list's first bitmap. If that one is not a
     * mutable ARGB_8888 bitmap, element 0 is replaced by a new bitmap holding the result.
     *
     * @throws HDRProcessorException code 1 when there are fewer than two images, one is missing or
     *         recycled, or their sizes differ
     */
    public void processHDR(final List<Bitmap> bitmaps, final TonemappingAlgorithm algorithm) throws HDRProcessorException {
        if (bitmaps == null || bitmaps.size() < 2) {
            throw new HDRProcessorException(HDRProcessorException.INVALID_IMAGES, "at least two images are needed");
        }
        final Bitmap first = bitmaps.get(0);
        for (final Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new HDRProcessorException(HDRProcessorException.INVALID_IMAGES, "an image is missing");
            }
            if (bitmap.getWidth() != first.getWidth() || bitmap.getHeight() != first.getHeight()) {
                throw new HDRProcessorException(HDRProcessorException.INVALID_IMAGES, "images differ in size");
            }
        }
        final int width = first.getWidth();
        final int height = first.getHeight();
        final int[][] rows = new int[bitmaps.size()][width];
        final float[] merged = new float[width * 3];
        final float[] exposures = exposures(bitmaps, rows);

        // Pass 1: the log-average and the maximum of the merged luminance
        double logSum = 0.0;
        float maxLuminance = 0.0f;
        for (int y = 0; y < height; ++y) {
            mergeRow(bitmaps, y, rows, exposures, merged);
            for (int x = 0; x < width; ++x) {
                final float luminance = luminance(merged, x);
                logSum += Math.log(LOG_DELTA + luminance);
                maxLuminance = Math.max(maxLuminance, luminance);
            }
        }
        final float logAverage = (float) Math.exp(logSum / ((double) width * height));
        final float scale = KEY / logAverage;
        final float white = maxLuminance * scale;
        final float whiteNorm = white > 0.0f ? (1.0f + white) / white : 1.0f;

        // Pass 2: merge again and write the tone-mapped row. A row is written only after it was
        // read from every image, so the first bitmap can take the result in place.
        final Bitmap output = first.isMutable() && first.getConfig() == Bitmap.Config.ARGB_8888
                ? first : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final int[] out = new int[width];
        for (int y = 0; y < height; ++y) {
            mergeRow(bitmaps, y, rows, exposures, merged);
            for (int x = 0; x < width; ++x) {
                float factor = 1.0f;
                final float luminance = luminance(merged, x);
                if (luminance > 0.0f) {
                    final float scaled = luminance * scale;
                    factor = scaled / (1.0f + scaled) * whiteNorm / luminance;
                }
                out[x] = 0xFF000000 | encode(merged[x * 3] * factor) << 16 | encode(merged[x * 3 + 1] * factor) << 8
                        | encode(merged[x * 3 + 2] * factor);
            }
            output.setPixels(out, 0, width, 0, y, width, 1);
        }
        if (output != first) {
            bitmaps.set(0, output);
        }
    }

    /**
     * Each image's exposure against the middle one: the ratio of their linear lumas summed over the
     * pixels that both show neither near black nor clipped (1 where there are none).
     */
    private static float[] exposures(final List<Bitmap> bitmaps, final int[][] rows) {
        final int width = rows[0].length;
        final int middle = (rows.length - 1) / 2;
        final double[] own = new double[rows.length];
        final double[] reference = new double[rows.length];
        for (int y = 0; y < bitmaps.get(0).getHeight(); ++y) {
            for (int i = 0; i < rows.length; ++i) {
                bitmaps.get(i).getPixels(rows[i], 0, width, 0, y, width, 1);
            }
            for (int x = 0; x < width; ++x) {
                final int middleLuma = luma(rows[middle][x]);
                for (int i = 0; i < rows.length; ++i) {
                    final int luma = luma(rows[i][x]);
                    if (luma > 12 && luma < 243 && middleLuma > 12 && middleLuma < 243) {
                        own[i] += LINEAR[luma];
                        reference[i] += LINEAR[middleLuma];
                    }
                }
            }
        }
        final float[] exposures = new float[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            exposures[i] = own[i] > 0.0 && reference[i] > 0.0 ? (float) (own[i] / reference[i]) : 1.0f;
        }
        return exposures;
    }

    private static int luma(final int pixel) {
        return ((pixel >> 16 & 0xFF) * 77 + (pixel >> 8 & 0xFF) * 150 + (pixel & 0xFF) * 29) >> 8;
    }

    /**
     * Weighted average of row y over all images, each divided by its exposure, as linear R, G, B
     * triples in merged.
     */
    private static void mergeRow(final List<Bitmap> bitmaps, final int y, final int[][] rows, final float[] exposures,
            final float[] merged) {
        final int width = merged.length / 3;
        for (int i = 0; i < rows.length; ++i) {
            bitmaps.get(i).getPixels(rows[i], 0, width, 0, y, width, 1);
        }
        for (int x = 0; x < width; ++x) {
            float weightSum = 0.0f;
            float red = 0.0f;
            float green = 0.0f;
            float blue = 0.0f;
            for (int i = 0; i < rows.length; ++i) {
                final int pixel = rows[i][x];
                final int r = pixel >> 16 & 0xFF;
                final int g = pixel >> 8 & 0xFF;
                final int b = pixel & 0xFF;
                final float weight = WEIGHT[(r * 77 + g * 150 + b * 29) >> 8];
                weightSum += weight;
                red += weight * LINEAR[r] / exposures[i];
                green += weight * LINEAR[g] / exposures[i];
                blue += weight * LINEAR[b] / exposures[i];
            }
            merged[x * 3] = red / weightSum;
            merged[x * 3 + 1] = green / weightSum;
            merged[x * 3 + 2] = blue / weightSum;
        }
    }

    private static float luminance(final float[] merged, final int x) {
        return 0.2126f * merged[x * 3] + 0.7152f * merged[x * 3 + 1] + 0.0722f * merged[x * 3 + 2];
    }

    /** Linear 0..1 (clamped) to an 8-bit gamma-encoded value. */
    private static int encode(final float linear) {
        final float clamped = Math.max(0.0f, Math.min(1.0f, linear));
        return ENCODE[Math.round(clamped * ENCODE_STEPS)];
    }
}
