package com.renbenix.camerahd.fiction.main.face.render.program.impl;

import com.renbenix.camerahd.fiction.main.face.render.program.base.FaceProgram;
import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;

/**
 * The face program with no face effect: the preview is drawn as it is.
 */
public class DefaultFaceProgram extends FaceProgram {
    public DefaultFaceProgram() {
        super(BaseFilter.NO_FILTER_VERTEX_SHADER, BaseFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
