/*
 * Base for timed entries that hold a name, start and end. It does not implement Payload.
 * Subclasses override getType to report their kind.
 */
package app.model;

public class TimedPayload {

    public enum Type {
        UNKNOWN,
        DATE_RANGE,
        PROGRAM_DATE_TIME
    }

    private String name;
    private double start;
    private double end;

    public TimedPayload(final String name, final double start, final double end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /**
     * The base answer is UNKNOWN. HeadersDurationRange returns DATE_RANGE and ProgramDateTime
     * returns PROGRAM_DATE_TIME.
     */
    public Type getType() {
        return Type.UNKNOWN;
    }

    public double getStart() {
        return start;
    }
}
