/*
 * Each display-click event adds one to a private count that starts at zero.
 */
package player.bridge;

import app.model.EmptyPayload;

/**
 * Counts the taps on the player's display.
 */
public final class DisplayClickHandler {
    private int clicks;

    public void onDisplayClick(EmptyPayload payload) {
        clicks++;
    }

}
