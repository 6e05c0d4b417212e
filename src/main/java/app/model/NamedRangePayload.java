package app.model;

import player.bridge.Timestamp;

/**
 * Same shape as NamedEndpoints, but nothing here can be read from outside.
 */
public class NamedRangePayload implements Payload {
    private final String position;
    private final Timestamp start;
    private final Timestamp end;
    private final String duration;

    public NamedRangePayload(final String position, final Timestamp start, final Timestamp end, final String duration) {
        this.position = position;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }
}
