/*
 * Receives PlaylistEvent.PLAYLIST_ITEM with an IndexedRef payload.
 */
package listeners;

import app.model.IndexedRef;

/**
 * Hears the player's onPlaylistItem event.
 */
public interface PlaylistListener {
    void onPlaylistItem(IndexedRef payload);
}
