/*
 * Null-safe access to a loaded source's fields; only the image is read here.
 */
package util;

import source.SourceDescriptor;

/**
 * Reads parts of a provider's loaded source.
 */
public final class SourceUtils {
    private SourceUtils() {
    }

    /**
     * The item's poster image, or null when nothing is loaded.
     */
    public static String imageOf(SourceDescriptor source) {
        return source != null ? source.image : null;
    }
}
