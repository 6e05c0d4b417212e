/*
 * Groups the source, playlist state and tracker for one playback with a set of IDs that starts
 * empty; every field is public and can be reassigned.
 */
package app.hls;

import bridge.PlaylistState;

import java.util.HashSet;
import java.util.Set;

import source.SourceDescriptor;

import tracking.PlaybackTracker;

public final class PlaybackContext {
    public SourceDescriptor mediaSource;
    public PlaylistState playlist;
    public PlaybackTracker tracker;
    public Set<String> activeIds;

    public PlaybackContext(SourceDescriptor mediaSource, PlaylistState playlist, PlaybackTracker tracker) {
        this.mediaSource = mediaSource;
        this.playlist = playlist;
        this.tracker = tracker;
        activeIds = new HashSet<>();
    }
}
