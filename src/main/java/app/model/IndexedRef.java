package app.model;

import playlist.Segment;

/**
 * Immutable pairing of an index with a Segment, each read through its own getter. The index is not
 * checked against any range.
 */
public class IndexedRef implements Payload {
    private final int index;
    private final Segment segment;

    public IndexedRef(final int index, final Segment segment) {
        this.index = index;
        this.segment = segment;
    }

    public int getIndex() {
        return index;
    }

    public Segment getSegment() {
        return segment;
    }
}
