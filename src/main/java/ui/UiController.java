/*
 * A single-method interface; what reset clears is left to each implementation.
 */
package ui;

/**
 * Resets the player's ad UI when playback is handed over (e.g. to a cast session).
 */
public interface UiController {
    void reset();
}
