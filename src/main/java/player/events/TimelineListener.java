/*
 * Callback for timeline changes; manifest is null unless the timeline has a single window.
 */
package player.events;

import com.google.android.exoplayer2.Timeline;

/**
 * Receives each new timeline with the manifest of its single window (null for other timelines).
 */
public interface TimelineListener {
    void onTimelineChanged(Timeline timeline, Object manifest);
}
