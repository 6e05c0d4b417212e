/*
 * Also called when the view enters or leaves fullscreen, with "true" or "false" as the payload's
 * first value.
 */
package app.listeners;

import app.model.NamedEndpoints;

/**
 * Hears the player's onFullscreen event.
 */
public interface FullscreenListener {
    void onFullscreen(NamedEndpoints payload);
}
