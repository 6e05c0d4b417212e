/*
 * A Payload with no fields, so every instance carries no data.
 */
package app.model;

public class BarePayload implements Payload {
    public BarePayload() {
    }
}
