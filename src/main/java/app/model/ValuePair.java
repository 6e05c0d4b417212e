package app.model;

import app.media.MediaId;
import app.media.Owner;

/**
 * Holds a key and a target; only the target can be read from outside.
 */
public class ValuePair implements Payload {
    private final MediaId key;
    private final Owner target;

    public ValuePair(final MediaId key, final Owner target) {
        this.key = key;
        this.target = target;
    }

    public Owner getTarget() {
        return target;
    }
}
