package eventbus;

import app.model.Payload;

/**
 * An event kind of one family; it knows which listener method hears it.
 */
public interface Event {
    /**
     * Calls the listener's method for this event when the listener and payload are of its kind.
     */
    void deliver(Object listener, Payload payload);
}
