/*
 * Payload holding one bridge Timestamp, set once and not exposed.
 */
package app.model;

import player.bridge.Timestamp;

public class ValueBox implements Payload {
    private final Timestamp value;

    public ValueBox(final Timestamp value) {
        this.value = value;
    }
}
