/*
 * Single-method callback that receives player events as a KeyTargetPayload.
 */
package listeners;

import app.model.KeyTargetPayload;

/**
 * Hears the player events aimed at one ad client.
 */
public interface VideoEventListener {
    void onVideoEvent(KeyTargetPayload payload);
}
