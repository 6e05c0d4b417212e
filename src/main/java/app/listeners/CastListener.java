/*
 * Added through JWPlayerView.addOnCastListener under PlayerEvent.CAST on the player bus.
 */
package app.listeners;

import app.model.BooleanPayload;

/**
 * Hears whether a cast device is available.
 */
public interface CastListener {
    void onCast(BooleanPayload payload);
}
