/*
 * Two content event kinds, content paused for an ad and content resumed after it, carried on an
 * EventBus.
 */
package events;

import app.model.Payload;
import eventbus.Event;

/**
 * Content paused for an ad and resumed after it.
 */
public enum ContentEvent implements Event {
    CONTENT_PAUSE, CONTENT_RESUME;

    @Override
    public void deliver(Object listener, Payload payload) {
    }
}
