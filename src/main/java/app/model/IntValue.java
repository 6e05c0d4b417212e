/*
 * Immutable payload of one int value, set once, read back through getValue.
 */
package app.model;

public class IntValue implements Payload {
    private final int value;

    public IntValue(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
