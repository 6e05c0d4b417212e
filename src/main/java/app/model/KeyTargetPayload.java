package app.model;

import app.media.MediaId;
import app.media.Owner;

/**
 * Pairs a MediaId key with an Owner target. Only the target has a getter, so the key stays
 * internal.
 */
public class KeyTargetPayload implements Payload {
    private final MediaId key;
    private final Owner target;

    public KeyTargetPayload(final MediaId key, final Owner target) {
        this.key = key;
        this.target = target;
    }

    public Owner getTarget() {
        return target;
    }
}
