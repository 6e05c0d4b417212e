/*
 * Added through JWPlayerView.addOnPauseListener under PlayerEvent.PAUSE on the player bus.
 */
package app.listeners;

import app.model.TripleRef;

/**
 * Hears the player's onPause event.
 */
public interface PauseListener {
    void onPause(TripleRef payload);
}
