/*
 * Payload holding one string, set once and with no getter.
 */
package app.model;

public class StringPayload implements Payload {
    private final String text;

    public StringPayload(final String text) {
        this.text = text;
    }
}
