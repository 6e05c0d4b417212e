/*
 * Added through JWPlayerView.addOnCompleteListener under PlayerEvent.COMPLETE on the player bus.
 */
package app.listeners;

import app.model.EmptyPayload;

/**
 * Hears the player's onComplete event.
 */
public interface CompleteListener {
    void onComplete(EmptyPayload payload);
}
