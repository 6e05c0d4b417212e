/*
 * Immutable payload; index is not checked against the track list, so readers must bound it before
 * indexing tracks.
 */
package app.model;

import java.util.List;

/**
 * The captions tracks the page lists, and the index of the one selected.
 */
public class CaptionsRequest implements Payload {
    /**
     * Kept as the list given, not a copy of it.
     */
    private final List<String> tracks;
    private final int index;

    public CaptionsRequest(final List<String> tracks, final int index) {
        this.tracks = tracks;
        this.index = index;
    }

    public List<String> getTracks() {
        return tracks;
    }

    public int getIndex() {
        return index;
    }
}
