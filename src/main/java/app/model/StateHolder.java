/*
 * Immutable final payload that combines a Mode, a State and an Option value, each set once.
 */
package app.model;

import quality.Option;

public final class StateHolder implements Payload {
    public enum Mode {
        AUTO, MANUAL
    }

    /**
     * State has its own AUTO, separate from Mode.AUTO. Qualify each one by its enum name where
     * both are in scope.
     */
    public enum State {
        INITIAL,
        AUTO,
        API,
        UNKNOWN
    }

    private final State state;
    private final Mode mode;
    private final Option options;

    public StateHolder(final Mode mode, final State state, final Option options) {
        this.mode = mode;
        this.state = state;
        this.options = options;
    }
}
