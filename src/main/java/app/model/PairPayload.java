package app.model;

import app.media.MediaId;
import app.media.Owner;

/**
 * Same field types as KeyTargetPayload, a MediaId and an Owner, but with no getters at all.
 */
public class PairPayload implements Payload {
    private final MediaId key;
    private final Owner value;

    public PairPayload(final MediaId key, final Owner value) {
        this.key = key;
        this.value = value;
    }
}
