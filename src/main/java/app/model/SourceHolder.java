/*
 * Holds a Source in a private field. It is not a Payload type.
 */
package app.model;

import app.source.Source;

public class SourceHolder {
    private Source source;

    public SourceHolder(final Source source) {
        this.source = source;
    }
}
