/*
 * Mutable holder for the live playback's TrackManager; the public field is null until it is set.
 */
package player.core;

import playback.TrackManager;

/**
 * Holds the TrackManager of the current playback, so quality requests reach the tracks of
 * whichever playback is live. AdsVideoPlayer replaces it on each new playback.
 */
public class QualityHolder {
    public TrackManager trackManager;
}
