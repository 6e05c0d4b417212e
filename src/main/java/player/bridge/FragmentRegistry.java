/*
 * Keeps the page's control bar and the native overlays apart: showing an overlay hides the bar,
 * and hiding it shows the bar again.
 */
package player.bridge;

/**
 * Shows or hides the page's controls for the native views laid over it (ads, cast overlay).
 */
public final class FragmentRegistry {
    private final UiScripts uiScripts;

    public FragmentRegistry(UiScripts uiScripts) {
        this.uiScripts = uiScripts;
    }

    public void setOverlayShown(boolean shown) {
        uiScripts.setControlBarVisible(!shown);
    }
}
