package app.model;

import player.bridge.Timestamp;

/**
 * Names a span between two bridge Timestamps and attaches a tag. Only the name has a getter, so
 * start, end and tag stay internal once set.
 */
public class NamedEndpoints implements Payload {
    private final String name;
    private final Timestamp start;
    private final Timestamp end;
    private final String tag;

    public NamedEndpoints(final String name, final Timestamp start, final Timestamp end, final String tag) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }
}
