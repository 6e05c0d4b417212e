package app.model;

import player.bridge.Timestamp;

/**
 * Same fields as NamedEndpoints, but nothing here can be read from outside.
 */
public class NamedRangePayload implements Payload {
    private final String name;
    private final Timestamp start;
    private final Timestamp end;
    private final String tag;

    public NamedRangePayload(final String name, final Timestamp start, final Timestamp end, final String tag) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.tag = tag;
    }
}
