/*
 * Immutable payload of one double value, set once, read back through getValue.
 */
package app.model;

public class DoublePayload implements Payload {
    private final double value;

    public DoublePayload(final double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

}
