package app.model;

import app.media.Owner;

/**
 * Immutable owner, old state and reason, each read through its own getter.
 */
public class TripleRef implements Payload {
    private final Owner owner;
    private final String oldState;
    private final String reason;

    public TripleRef(final Owner owner, final String oldState, final String reason) {
        this.owner = owner;
        this.oldState = oldState;
        this.reason = reason;
    }

    public Owner getOwner() {
        return owner;
    }

    public String getOldState() {
        return oldState;
    }

    public String getReason() {
        return reason;
    }
}
