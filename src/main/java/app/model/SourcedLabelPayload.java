package app.model;

import app.media.Owner;

/**
 * Same fields as SourcedPayload, but the source can be read through getSource.
 */
public class SourcedLabelPayload implements Payload {
    private final Owner source;
    private final String title;
    private final String label;

    public SourcedLabelPayload(final Owner source, final String title, final String label) {
        this.source = source;
        this.title = title;
        this.label = label;
    }

    public Owner getSource() {
        return source;
    }
}
