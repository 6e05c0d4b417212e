/*
 * A Payload with no fields; instances hold no state of any kind.
 */
package app.model;

public class EmptyPayload implements Payload {
    public EmptyPayload() {
    }
}
