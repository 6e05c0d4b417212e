/*
 * Declares the scripts that change the page's controls, captions and preview, and that fire its
 * events. getPlayerScripts returns the separate set of calls made on the page player itself.
 */
package player.bridge;

/**
 * The page's DOM and event scripts; getPlayerScripts gives the page player's calls.
 */
public interface UiScripts {
    PlayerScripts getPlayerScripts();

    void setControlBarVisible(boolean visible);

    void resetQualityAndTracks();

    void removeCaptionsHider();

    void triggerBufferingState(String newState);

    void addCaptionsHider();

    void setCaptionsButtonVisible(boolean visible);

    void triggerStateChange(String newState);

    void setForceControlsOff(boolean forced);

    void setFullscreenButtonVisible(boolean visible);

    /**
     * The callEvent overloads take the event name followed by one to four string arguments.
     */
    void callEvent(String event, String arg1);

    void callEvent(String event, String arg1, String arg2);

    void callEvent(String event, String arg1, String arg2, String arg3);

    void callEvent(String event, String arg1, String arg2, String arg3, String arg4);

    void setControlsEnabled(boolean visible);

    void setWaitingForFirstFrame(boolean visible);

    void setPreviewVisible(boolean visible);
}
