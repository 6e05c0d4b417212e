/*
 * Immutable payload of one double, set once and read through getValue.
 */
package app.model;

public class DoubleGetter implements Payload {
    private final double value;

    public DoubleGetter(final double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
