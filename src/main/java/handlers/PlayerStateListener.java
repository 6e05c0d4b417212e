/*
 * Receives ViewEventType.CONTROLBAR_VISIBILITY events as a BooleanPayload through onTracksChanged.
 */
package handlers;

import app.model.BooleanPayload;

/**
 * Hears the control bar's visibility.
 */
public interface PlayerStateListener {
    void onTracksChanged(BooleanPayload payload);
}
