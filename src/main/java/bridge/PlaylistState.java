/*
 * Mutable holder: index is public and writable, and nothing checks it against the item list.
 */
package bridge;

import java.util.List;

import playlist.Segment;

/**
 * A playlist with the index of the item that plays.
 */
public final class PlaylistState {
    public final List<Segment> items;
    public int index;

    public PlaylistState(List<Segment> items, int index) {
        this.items = items;
        this.index = index;
    }
}
