/*
 * Wraps one string of text, set once, with no getter.
 */
package app.model;

public class Tag {
    private final String text;

    public Tag(final String text) {
        this.text = text;
    }
}
