/*
 * Immutable holder of one text piece of the player page, returned unchanged by getContent.
 */
package playlist;

/**
 * One piece of the player page's text; the pieces joined in order make the page.
 */
public final class PlaylistItem {
    private final String content;

    public PlaylistItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
