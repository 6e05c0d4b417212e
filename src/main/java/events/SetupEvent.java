/*
 * One setup-failure event kind; deliver hands its ErrorPayload to any SetupErrorListener and skips
 * every other listener.
 */
package events;

import app.model.ErrorPayload;
import app.model.Payload;
import eventbus.Event;
import listeners.SetupErrorListener;

/**
 * The player's setup failing.
 */
public enum SetupEvent implements Event {
    SETUP_ERROR;

    @Override
    public void deliver(Object listener, Payload payload) {
        if (listener instanceof SetupErrorListener) ((SetupErrorListener) listener).onSetupError((ErrorPayload) payload);
    }
}
