package player.core;

import listeners.AdListener;
import listeners.AnalyticsListener;
import listeners.PlaybackParamsListener;
import listeners.TimelineListener;
import listeners.VideoListener;

/**
 * Per-playback listener registration. In EventForwarder the text track and analytics slots each
 * hold one listener, while the others keep lists.
 */
public interface PlayerListenerRegistry {
    void addTimelineListener(TimelineListener listener);

    void setTextTrackListener(u2.b_2 listener);

    void removePlaybackParamsListener(PlaybackParamsListener listener);

    void removeTextTrackListener(u2.b_2 listener);

    void addPlaybackParamsListener(PlaybackParamsListener listener);

    void removeTimelineListener(TimelineListener listener);

    void removeAdListener(AdListener listener);

    void setAnalyticsListener(AnalyticsListener listener);

    void addAdListener(AdListener listener);

    void removeVideoListener(VideoListener listener);

    void addVideoListener(VideoListener listener);
}
