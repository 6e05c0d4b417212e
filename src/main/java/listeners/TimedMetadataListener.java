/*
 * Single-method callback that receives one timed metadata entry as a TimedPayload once playback
 * reaches it.
 */
package listeners;

import app.model.TimedPayload;

/**
 * Hears the HLS PROGRAM-DATE-TIME and DATERANGE entries as playback reaches them.
 */
public interface TimedMetadataListener {
    void onTimedMetadata(TimedPayload metadata);
}
