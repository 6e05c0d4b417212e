package tracking;

/**
 * Tracks the playback of one item; PlaybackContext carries it beside the item's source and
 * playlist state.
 */
public interface PlaybackTracker {
}
