/*
 * Two-method contract the player view calls to switch fullscreen on and off.
 */
package fullscreen;

/**
 * Enters and leaves fullscreen for the player view.
 */
public interface FullscreenHandler {
    void enterFullscreen();

    void exitFullscreen();
}
