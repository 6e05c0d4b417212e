/*
 * Receives, as a ResourceHolder, the metadata TrackInfoReporter builds from ID3 frames.
 */
package player.core;

import app.model.ResourceHolder;

/**
 * Takes the metadata TrackInfoReporter builds from the playback (ID3 frames).
 */
public interface MetadataSink {
    void publish(ResourceHolder resource);
}
