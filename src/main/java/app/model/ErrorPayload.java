/*
 * Payload carrying an error message and the Exception that caused it. Only the message has a
 * getter.
 */
package app.model;

public class ErrorPayload implements Payload {
    private final String message;
    private final Exception cause;

    public ErrorPayload(final String message, final Exception cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }
}
