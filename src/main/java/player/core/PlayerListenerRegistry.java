/*
 * Declares the add, remove and set operations through which callers subscribe to one playback's
 * timeline, analytics, rate, cue, metadata and playback events; PlayerController reaches it
 * through Playback.getListenerRegistry after each startPlayer.
 */
package player.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import player.events.CueListener;
import player.events.MetadataListener;
import player.events.PlaybackListener;
import player.events.PlaybackRateListener;
import player.events.TimelineListener;

/**
 * Per-playback listener registration. In EventForwarder the text track and metadata slots each
 * hold one listener, while the others keep lists.
 */
public interface PlayerListenerRegistry {
    void addTimelineListener(TimelineListener listener);

    void addAnalyticsListener(AnalyticsListener listener);

    void removePlaybackRateListener(PlaybackRateListener listener);

    void removeAnalyticsListener(AnalyticsListener listener);

    void addPlaybackRateListener(PlaybackRateListener listener);

    void removeTimelineListener(TimelineListener listener);

    void removeCueListener(CueListener listener);

    /**
     * Set rather than add: a later call replaces the earlier metadata listener.
     */
    void setMetadataListener(MetadataListener listener);

    void addCueListener(CueListener listener);

    void removePlaybackListener(PlaybackListener listener);

    void addPlaybackListener(PlaybackListener listener);
}
