/*
 * Declares an empty final class with no members of its own.
 */
package com.renbenix.camerahd.fiction.main.ui;

public final class PlaceholderHolder {
}
