/*
 * Added through JWPlayerView.addOnBufferListener under PlayerEvent.BUFFER on the player bus.
 */
package app.listeners;

import app.model.TitledPayload;

/**
 * Hears the player's onBuffer event.
 */
public interface BufferListener {
    void onBuffer(TitledPayload payload);
}
