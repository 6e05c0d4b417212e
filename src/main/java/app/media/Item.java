/*
 * Immutable id and title pair, set once in the constructor.
 */
package app.media;

/**
 * One entry of an owner's item list: its id and title.
 */
public final class Item {
    private final String id;
    private final String title;

    public Item(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
