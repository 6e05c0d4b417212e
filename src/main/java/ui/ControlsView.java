/*
 * Shows or hides the page's control bar by passing the flag straight to UiScripts; it keeps no
 * visibility state of its own.
 */
package ui;

import player.bridge.UiScripts;

/**
 * The page's control bar, shown while a cast session plays and hidden again when playback
 * returns to the device.
 */
public final class ControlsView {
    private final UiScripts uiScripts;

    public ControlsView(UiScripts uiScripts) {
        this.uiScripts = uiScripts;
    }

    public void setVisible(boolean visible) {
        uiScripts.setControlBarVisible(visible);
    }
}
