/*
 * Maps a FilterType to a new filter that is not yet built. Its GL work happens later, when the
 * filter is initialised on the GL thread.
 */
package com.renbenix.camerahd.fiction.main.filter.helper;

import com.renbenix.camerahd.fiction.main.filter.base.BaseFilter;
import com.renbenix.camerahd.fiction.main.filter.gpu.effect.VignetteFilter;
import com.renbenix.camerahd.fiction.main.filter.lookup.LookupFilter;
import com.renbenix.camerahd.fiction.main.ui.S10CamerahdApplication;

/**
 * Makes the filter for a FilterType: NONE is a pass-through, the list filters are look-up tables.
 */
public final class FilterFactory {
    private FilterFactory() {
    }

    public static BaseFilter createFilter(final FilterType type) {
        if (type == FilterType.VIGNETTE_FILTER) {
            return new VignetteFilter();
        }
        if (FilterTypeHelper.isLookupFilter(type)) {
            // The table asset is only opened when the filter is initialised, not here.
            return new LookupFilter(S10CamerahdApplication.getAppContext(), FilterTypeHelper.getLutPath(type));
        }
        // NONE and null both end here, because isLookupFilter rejects them.
        return new BaseFilter(BaseFilter.NO_FILTER_VERTEX_SHADER, BaseFilter.NO_FILTER_FRAGMENT_SHADER);
    }
}
