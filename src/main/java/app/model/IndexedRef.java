package app.model;

import playlist.Segment;

/**
 * Immutable index and segment; the index is not range-checked here.
 */
public class IndexedRef implements Payload {
    private final int index;
    private final Segment target;

    public IndexedRef(final int index, final Segment target) {
        this.index = index;
        this.target = target;
    }

    public int getIndex() {
        return index;
    }

    public Segment getTarget() {
        return target;
    }
}
