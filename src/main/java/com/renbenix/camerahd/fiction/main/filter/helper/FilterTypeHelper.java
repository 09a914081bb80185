package com.renbenix.camerahd.fiction.main.filter.helper;

import java.util.Locale;

/**
 * Which filters are colour look-up tables, and where each table is in the assets.
 */
public final class FilterTypeHelper {
    private FilterTypeHelper() {
    }

    /** Every filter in the list except NONE is a look-up table. */
    public static boolean isLookupFilter(final FilterType type) {
        return type != null && type != FilterType.NONE && type != FilterType.VIGNETTE_FILTER;
    }

    /** Asset path of the type's table, e.g. "filter/skin_whiten.png"; "" when it has none. */
    public static String getLutPath(final FilterType type) {
        if (!isLookupFilter(type)) {
            return "";
        }
        return "filter/" + type.name().toLowerCase(Locale.US) + ".png";
    }
}
