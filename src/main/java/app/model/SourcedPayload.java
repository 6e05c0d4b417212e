/*
 * Immutable payload of an Owner source with a title and a label, stored as passed in and without
 * getters.
 */
package app.model;

import app.media.Owner;

public class SourcedPayload implements Payload {
    private final Owner source;
    private final String title;
    private final String label;

    public SourcedPayload(final Owner source, final String title, final String label) {
        this.source = source;
        this.title = title;
        this.label = label;
    }
}
