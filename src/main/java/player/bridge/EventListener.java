package player.bridge;

/**
 * The native side that wants the page's cue and control changes; the player keeps the last one set.
 */
public interface EventListener {
    /**
     * The page's control bar takes captionPadding px above a container containerHeight px high;
     * captions move above it.
     */
    void setSubtitleBottomPadding(int captionPadding, int containerHeight);
}
