/*
 * Callback for each Playback created when JavaScript asks the player to start.
 */
package player.events;

import player.core.Playback;

/**
 * Told of each Playback that the PlayerApi creates for a start requested from JavaScript.
 */
public interface PlayerCallbacks {
    void onPlaybackCreated(Playback playback);
}
