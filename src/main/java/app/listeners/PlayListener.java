/*
 * Added through JWPlayerView.addOnPlayListener under PlayerEvent.PLAY on the player bus.
 */
package app.listeners;

import app.model.ValueHolder;

/**
 * Hears the player's onPlay event.
 */
public interface PlayListener {
    void onPlay(ValueHolder payload);
}
