package app.model;

import player.bridge.Timestamp;

/**
 * Wraps one Timestamp set at construction, with no getter.
 */
public class ValueHolder2 implements Payload {
    private final Timestamp value;

    public ValueHolder2(final Timestamp value) {
        this.value = value;
    }
}
