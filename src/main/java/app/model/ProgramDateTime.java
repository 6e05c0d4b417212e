/*
 * Timed entry that adds a Date to the name, start and end kept by TimedPayload.
 */
package app.model;

import java.util.Date;

public class ProgramDateTime extends TimedPayload {

    private Date date;

    public ProgramDateTime(final String name, final double start, final double end, final Date date) {
        super(name, start, end);
        this.date = date;
    }

    /**
     * Returns PROGRAM_DATE_TIME in place of the base UNKNOWN.
     */
    @Override
    public Type getType() {
        return Type.PROGRAM_DATE_TIME;
    }

    public Date getDate() {
        return date;
    }
}
