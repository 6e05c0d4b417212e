/*
 * The three text track kinds, read from JSON by name; TrackUtils writes them back lowercased,
 * which fromKind reads again.
 */
package tracks;

/**
 * Kinds of side-loaded text tracks a playlist item can name (its "kind" in the page's JSON).
 */
public enum TrackType {
    CAPTIONS,
    CHAPTERS,
    THUMBNAILS;

    /**
     * Reads the JSON kind; a missing or unknown kind counts as captions.
     */
    public static TrackType fromKind(String kind) {
        if (kind != null) {
            for (TrackType type : values()) {
                // Case-insensitive, so "Chapters" and "chapters" both give CHAPTERS.
                if (type.name().equalsIgnoreCase(kind)) return type;
            }
        }
        return CAPTIONS;
    }
}
