package app.model;

import java.util.List;

import playlist.Segment;

/**
 * Immutable payload of a name, a code and a Segment list, all stored as passed in with no getters.
 */
public class NamedListPayload implements Payload {
    private final String name;
    private final String code;
    private final List<Segment> items;

    public NamedListPayload(final String name, final String code, final List<Segment> items) {
        this.name = name;
        this.code = code;
        this.items = items;
    }
}
