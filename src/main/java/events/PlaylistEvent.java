/*
 * A single playlist event kind; deliver passes its IndexedRef payload to
 * PlaylistListener.onPlaylistItem and ignores other listener types.
 */
package events;

import app.model.IndexedRef;
import app.model.Payload;
import eventbus.Event;
import listeners.PlaylistListener;

/**
 * The playlist's events.
 */
public enum PlaylistEvent implements Event {
    PLAYLIST_ITEM;

    @Override
    public void deliver(Object listener, Payload payload) {
        if (listener instanceof PlaylistListener) ((PlaylistListener) listener).onPlaylistItem((IndexedRef) payload);
    }
}
