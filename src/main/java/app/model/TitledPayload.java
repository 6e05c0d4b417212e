package app.model;

/**
 * Old state and reason are set once and have no getters.
 */
public class TitledPayload implements Payload{
    private final String oldState;
    private final String reason;

    public TitledPayload(final String oldState, final String reason) {
        this.oldState = oldState;
        this.reason = reason;
    }
}
