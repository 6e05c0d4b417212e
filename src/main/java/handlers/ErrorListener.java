/*
 * Receives handlers-side player errors, which PlayerEvent.ERROR delivers with a NamedEndpoints
 * payload.
 */
package handlers;

import app.model.NamedEndpoints;

/**
 * Hears the player's onPlayerError event.
 */
public interface ErrorListener {
    void onPlayerError(NamedEndpoints payload);
}
