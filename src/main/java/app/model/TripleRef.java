package app.model;

import app.media.Owner;

/**
 * Immutable owner, label and tag, each read through its own getter.
 */
public class TripleRef implements Payload {
    private final Owner owner;
    private final String label;
    private final String tag;

    public TripleRef(final Owner owner, final String label, final String tag) {
        this.owner = owner;
        this.label = label;
        this.tag = tag;
    }

    public Owner getOwner() {
        return owner;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }
}
