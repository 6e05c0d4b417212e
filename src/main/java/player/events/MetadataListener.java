/*
 * Callback for each batch of timed metadata the player emits.
 */
package player.events;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Receives timed metadata (ID3, emsg) from the player. The registry holds one at a time.
 */
public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
