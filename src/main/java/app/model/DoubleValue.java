/*
 * Payload exposing its one double directly as a public final field.
 */
package app.model;

public class DoubleValue implements Payload {
    public final double value;

    public DoubleValue(final double value) {
        this.value = value;
    }
}
