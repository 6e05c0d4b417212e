/*
 * Immutable payload of a Segment, a boolean flag and an index, with no getters. The constructor
 * takes the Segment first.
 */
package app.model;

import playlist.Segment;

public class IndexedPayload implements Payload {
    private final boolean flag;
    private final Segment key;
    private final int index;

    public IndexedPayload(final Segment key, final boolean flag, final int index) {
        this.flag = flag;
        this.key = key;
        this.index = index;
    }
}
