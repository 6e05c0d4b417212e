/*
 * A Payload with no fields, so instances hold no state of any kind.
 */
package app.model;

public class PlaceholderPayload implements Payload {
    public PlaceholderPayload() {}
}
