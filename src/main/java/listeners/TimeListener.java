/*
 * Receives SeekEvent.SEEKED with a DoublePayload; it is a separate interface from
 * app.listeners.TimeListener.
 */
package listeners;

import app.model.DoublePayload;

/**
 * Hears the player's onSeeked event.
 */
public interface TimeListener {
    void onSeeked(DoublePayload payload);
}
