/*
 * ErrorPayload built from a message alone; its cause is always null.
 */
package app.model;

public class SimpleError extends ErrorPayload {
    public SimpleError(final String message) {
        super(message, null);
    }
}
