/*
 * Payload holding one double, set once, with no getter to read it.
 */
package app.model;

public class DurationValue implements Payload {
    private final double value;

    public DurationValue(final double value) {
        this.value = value;
    }
}
