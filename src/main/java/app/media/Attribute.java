/*
 * Immutable name and value pair; the class offers no accessors.
 */
package app.media;

/**
 * One named value attached to a media entry (a tag).
 */
public final class Attribute {
    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
