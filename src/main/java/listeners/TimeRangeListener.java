/*
 * Receives the SeekEvent.TIME events whose payload is a DoubleRangePayload.
 */
package listeners;

import app.model.DoubleRangePayload;

/**
 * Hears the playback time ticks (position and duration, in seconds).
 */
public interface TimeRangeListener {
    void onTimeRange(DoubleRangePayload payload);
}
