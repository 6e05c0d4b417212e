/*
 * Payload storing one bridge Timestamp, set once, with no way to read it.
 */
package app.model;

import player.bridge.Timestamp;

public class WrappedValue implements Payload {
    private final Timestamp value;

    public WrappedValue(final Timestamp value) {
        this.value = value;
    }
}
