/*
 * Payload wrapping a single bridge Timestamp that is set once and has no getter.
 */
package app.model;

import player.bridge.Timestamp;

public class ValueHolder implements Payload {
    private final Timestamp value;

    public ValueHolder(final Timestamp value) {
        this.value = value;
    }
}
