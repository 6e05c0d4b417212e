/*
 * Plain mutable holder for one session's player and fullscreen handler; both fields start null
 * until other code sets them.
 */
package session;

import fullscreen.FullscreenHandler;
import player.bridge.WebPlayer;

/**
 * Holds the player of this session and the handler that enters and leaves fullscreen for it.
 */
public final class SessionHolder {
    public WebPlayer player;
    public FullscreenHandler handler;
}
