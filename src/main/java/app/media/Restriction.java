/*
 * Immutable pair of relationship and value, both kept as raw strings with no check for allow or
 * deny.
 */
package app.media;

/**
 * Where a media item may play: allow or deny, with the restricted countries or platforms.
 */
public final class Restriction {
    private final String relationship;
    private final String value;

    public Restriction(String relationship, String value) {
        this.relationship = relationship;
        this.value = value;
    }
}
