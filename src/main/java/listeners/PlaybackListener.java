/*
 * Receives PlayerEvent.FIRST_FRAME with a DurationValue payload.
 */
package listeners;

import app.model.DurationValue;

/**
 * Hears the player's onFirstFrame event.
 */
public interface PlaybackListener {
    void onFirstFrame(DurationValue payload);
}
