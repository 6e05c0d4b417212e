package app.model;

import app.media.MediaId;
import app.media.Owner;

/**
 * Holds an ad position and a target; only the target can be read from outside.
 */
public class ValuePair implements Payload {
    private final MediaId adPosition;
    private final Owner target;

    public ValuePair(final MediaId adPosition, final Owner target) {
        this.adPosition = adPosition;
        this.target = target;
    }

    public Owner getTarget() {
        return target;
    }
}
