/*
 * JWPlayerView.onSizeChanged dispatches one of these, holding the new width and height, after
 * every size change.
 */
package app.model;

/**
 * The player view's new size, in pixels, after a layout change.
 */
public class LayoutEvent implements Payload {
    private final int width;
    private final int height;

    public LayoutEvent(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
