/*
 * Immutable pair of two strings, first and second, with no getters.
 */
package app.model;

public class StringPair implements Payload {
    private final String first;
    private final String second;

    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
