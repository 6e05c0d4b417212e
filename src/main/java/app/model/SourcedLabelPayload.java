package app.model;

import app.media.Owner;

/**
 * Same shape as SourcedPayload, but the source can be read through getSource.
 */
public class SourcedLabelPayload implements Payload {
    private final Owner source;
    private final String position;
    private final String offset;

    public SourcedLabelPayload(final Owner source, final String position, final String offset) {
        this.source = source;
        this.position = position;
        this.offset = offset;
    }

    public Owner getSource() {
        return source;
    }
}
