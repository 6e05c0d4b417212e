/*
 * Immutable payload of one int, set once and read through getValue.
 */
package app.model;

public class IntHolder implements Payload {
    private final int value;

    public IntHolder(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
