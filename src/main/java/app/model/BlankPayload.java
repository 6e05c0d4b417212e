/*
 * A Payload with no fields; its constructor stores nothing at all.
 */
package app.model;

public class BlankPayload implements Payload {
    public BlankPayload() {
    }
}
