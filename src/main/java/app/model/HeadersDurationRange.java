/*
 * Timed entry that adds an attribute map, a tag, a date and a duration to the name, start and end
 * kept by TimedPayload. The attributes field is package-private.
 */
package app.model;

import java.util.Date;
import java.util.Map;

public class HeadersDurationRange extends TimedPayload {

    Map<String, String> attributes;
    private String tag;
    private Date date;
    private double duration;

    public HeadersDurationRange(final Map<String, String> attributes, final String name, final double start, final double end, final String tag, final Date date, final double duration) {
        super(name, start, end);
        this.attributes = attributes;
        this.tag = tag;
        this.date = date;
        this.duration = duration;
    }

    /**
     * Returns DATE_RANGE instead of the base UNKNOWN, which tells it apart from ProgramDateTime.
     */
    @Override
    public Type getType() {
        return Type.DATE_RANGE;
    }

    /**
     * Returns the same Date object that the constructor stored.
     */
    public Date getDate() {
        return date;
    }
}
