/*
 * Immutable payload placing an Owner source's labelled span between start and end, with an index
 * and a tag. Only start and end have getters.
 */
package app.model;

import app.media.Owner;

public class TimedSourcePayload implements Payload {
    private final Owner source;
    private final String label;
    private final double start;
    private final double end;
    private final int index;
    private final String tag;

    /**
     * start and end are stored without checking their order, and index is not range-checked.
     */
    public TimedSourcePayload(final Owner source, final String label, final double start, final double end,
                              final int index, final String tag) {
        this.source = source;
        this.label = label;
        this.start = start;
        this.end = end;
        this.index = index;
        this.tag = tag;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }
}
