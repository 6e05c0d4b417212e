/*
 * Added through addOnErrorListener or addPlayerListener; both register under PlayerEvent.ERROR.
 */
package app.listeners;

import app.model.ErrorPayload;

/**
 * Hears the player's onError event.
 */
public interface ErrorListener {
    void onError(ErrorPayload payload);
}
