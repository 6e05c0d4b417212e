/*
 * Added through addOnTimeListener under SeekEvent.TIME on the time bus.
 */
package app.listeners;

import app.model.NamedRangePayload;

/**
 * Hears the player's onTime event.
 */
public interface TimeListener {
    void onTime(NamedRangePayload payload);
}
