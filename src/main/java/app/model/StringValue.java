/*
 * Immutable payload of one string, set once and read through getText.
 */
package app.model;

public class StringValue implements Payload {
    private final String text;

    public StringValue(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
