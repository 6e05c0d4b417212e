/*
 * Immutable payload of a MediaId source, an Owner target, a name and a tag. None of these fields
 * has a getter.
 */
package app.model;

import app.media.MediaId;
import app.media.Owner;

public class ResourcePair implements Payload {
    private final MediaId source;
    private final Owner target;
    private final String name;
    private final String tag;

    public ResourcePair(final MediaId source, final Owner target, final String name, final String tag) {
        this.source = source;
        this.target = target;
        this.name = name;
        this.tag = tag;
    }
}
