/*
 * Immutable pair of start and end doubles, each read through its own getter. The constructor does
 * not check that start comes before end.
 */
package app.model;

public class DoubleRangePayload implements Payload {
    private final double start;
    private final double end;

    public DoubleRangePayload(final double start, final double end) {
        this.start = start;
        this.end = end;
    }

    public double getEnd() {
        return end;
    }

    public double getStart() {
        return start;
    }
}
