/*
 * A Payload with no fields, so every instance carries no data.
 */
package app.model;

public class PlainPayload implements Payload {
    public PlainPayload() {
    }
}
