/*
 * Added through addOnPlaybackStartListener under PlayerEvent.PLAYBACK_START on the player bus.
 */
package app.listeners;

import app.model.ValueHolder;

/**
 * Hears the player's onPlaybackStart event.
 */
public interface PlaybackStartListener {
    void onPlaybackStart(ValueHolder payload);
}
