/*
 * Each constant carries the lowercase word the page expects, so sendState passes that word rather
 * than the enum's name.
 */
package player.bridge;

/**
 * The provider states the native side reports to the page; the name is the page's state word.
 */
public enum PlaybackEvent {
    IDLE("idle"), BUFFERING("buffering"), PLAYING("playing"), PAUSED("paused"), COMPLETE("complete"), ERROR("error");

    public final String state;

    PlaybackEvent(String state) {
        this.state = state;
    }
}
