/*
 * Added through addOnSeekListener under SeekEvent.SEEK on the time bus, not the player bus.
 */
package app.listeners;

import app.model.SourcedLabelPayload;

/**
 * Hears the player's onSeek event.
 */
public interface SeekListener {
    void onSeek(SourcedLabelPayload payload);
}
