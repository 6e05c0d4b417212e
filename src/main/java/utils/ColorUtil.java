/*
 * Turns colour strings from the config into ints through Android's Color.parseColor.
 */
package utils;

import android.graphics.Color;

/**
 * Colour strings from the player's config.
 */
public final class ColorUtil {
    private ColorUtil() { }

    /**
     * The colour's RGB (alpha cleared, so an opacity can be or-ed in), or the fallback when the
     * string is null or not a colour.
     */
    public static int parseColor(String color, int fallback) {
        if (color == null) {
            return fallback;
        }
        try {
            // The string is trimmed first, so " #80FF0000 " parses; the mask drops the 0x80 alpha
            // and leaves 0xFF0000.
            return Color.parseColor(color.trim()) & 0x00FFFFFF;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
