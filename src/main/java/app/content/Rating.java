/*
 * Immutable pair of scheme and rating value; the class offers no accessors.
 */
package app.content;

/**
 * A media item's content rating: the rating scheme and its value.
 */
public final class Rating {
    private final String scheme;
    private final String value;

    public Rating(String scheme, String value) {
        this.scheme = scheme;
        this.value = value;
    }
}
