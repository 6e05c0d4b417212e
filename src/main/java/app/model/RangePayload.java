/*
 * Immutable start and end doubles. Unlike DoubleRangePayload, only end has a getter.
 */
package app.model;

public class RangePayload implements Payload {
    private final double start;
    private final double end;

    public RangePayload(final double start, final double end) {
        this.start = start;
        this.end = end;
    }

    public double getEnd() {
        return end;
    }
}
