/*
 * Recolours the input through a table image from the assets. onInit decodes the PNG at lutPath and
 * uploads it as a second texture. bindInput binds it on unit 1 beside the input on unit 0, and
 * destroy deletes it with the program. If the asset is missing or cannot be decoded, lookupTexture
 * stays 0 and the input is drawn unchanged.
 */
package com.renbenix.camerahd.fiction.main.filter.lookup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.renbenix.camerahd.fiction.main.face.render.program.util.TextureLoader;
import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colour look-up: maps each colour through a 512x512 table of 8x8 tiles (64 blue levels, each a
 * 64x64 red/green square), read from an asset PNG on init. Without a table it passes the input
 * through.
 */
public class LookupFilter extends BaseFilter {
    /**
     * For c.b 0.5, blue is 31.5, so tile 31 (row 3, column 7) and tile 32 (row 4, column 0) are
     * each read and mixed half and half. inTile keeps each sample half a texel inside its 64-pixel
     * tile, so linear filtering does not pull in the neighbouring tile.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float blue = c.b * 63.0;\n"
            + "    vec2 quad1;\n"
            + "    quad1.y = floor(floor(blue) / 8.0);\n"
            + "    quad1.x = floor(blue) - quad1.y * 8.0;\n"
            + "    vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blue) / 8.0);\n"
            + "    quad2.x = ceil(blue) - quad2.y * 8.0;\n"
            + "    vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n"
            + "    vec4 c1 = texture2D(lookupTexture, quad1 * 0.125 + inTile);\n"
            + "    vec4 c2 = texture2D(lookupTexture, quad2 * 0.125 + inTile);\n"
            + "    vec4 mapped = mix(c1, c2, fract(blue));\n"
            + "    gl_FragColor = mix(c, vec4(mapped.rgb, c.a), intensity);\n"
            + "}";

    private final Context context;
    private final String lutPath;
    private int lookupTexture;
    private int uniformLookup;
    private int uniformIntensity;

    public LookupFilter(final Context context, final String lutPath) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.context = context;
        this.lutPath = lutPath;
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.uniformLookup = GLES20.glGetUniformLocation(this.program, "lookupTexture");
        this.uniformIntensity = GLES20.glGetUniformLocation(this.program, "intensity");
        // Reset first, so a reinit whose load fails leaves the pass-through state rather than an
        // id from an earlier context.
        this.lookupTexture = 0;
        try (InputStream in = this.context.getAssets().open(this.lutPath)) {
            final Bitmap table = BitmapFactory.decodeStream(in);
            if (table != null) {
                // The bitmap is recycled right after upload, because GL keeps its own copy of the
                // pixels.
                this.lookupTexture = TextureLoader.loadTexture(table, -1, true);
            }
        }
        catch (IOException | RuntimeException e) {
            Log.e("LookupFilter", "no table at " + this.lutPath, e);
        }
    }

    @Override
    protected void bindInput(final int textureId) {
        super.bindInput(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.lookupTexture);
        GLES20.glUniform1i(this.uniformLookup, 1);
        // Intensity 0 makes the final mix return the input untouched, so a missing table, bound as
        // texture 0, has no effect.
        GLES20.glUniform1f(this.uniformIntensity, this.lookupTexture != 0 ? 1.0f : 0.0f);
        // Unit 0 is made active again so that drawQuad's unbind afterwards acts on the input's
        // unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        super.destroy();
        GLES20.glDeleteTextures(1, new int[] { this.lookupTexture }, 0);
        this.lookupTexture = 0;
    }
}
