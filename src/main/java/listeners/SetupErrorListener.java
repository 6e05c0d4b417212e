/*
 * Receives SetupEvent.SETUP_ERROR, which InitializationBridge raises on the page's behalf.
 */
package listeners;

import app.model.ErrorPayload;

/**
 * Hears the player's onSetupError event.
 */
public interface SetupErrorListener {
    void onSetupError(ErrorPayload payload);
}
