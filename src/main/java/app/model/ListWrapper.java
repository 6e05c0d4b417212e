/*
 * Holds a list of Segment in a non-final field that is set in the constructor and returned as
 * stored.
 */
package app.model;

import java.util.List;

import playlist.Segment;

public class ListWrapper implements Payload {
    private List<Segment> items;

    public ListWrapper(final List<Segment> items) {
        this.items = items;
    }

    public List<Segment> getItems() {
        return items;
    }
}
