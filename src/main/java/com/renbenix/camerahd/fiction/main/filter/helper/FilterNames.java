/*
 * Builds a filter's display label. Two types have fixed names, and the rest are derived from the
 * enum constant.
 */
package com.renbenix.camerahd.fiction.main.filter.helper;

import java.util.Locale;

/**
 * Display names of the filters: the constant's words capitalised (SKIN_WHITEN is "Skin Whiten").
 */
public final class FilterNames {
    private FilterNames() {
    }

    public static String getName(final FilterType type) {
        if (type == FilterType.NONE) {
            return "Original";
        }
        if (type == FilterType.VIGNETTE_FILTER) {
            return "Vignette";
        }
        final StringBuilder name = new StringBuilder();
        for (final String word : type.name().split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            // Lower-casing uses Locale.US, so labels do not change with the device language.
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return name.toString();
    }
}
