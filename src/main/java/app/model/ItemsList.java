/*
 * Immutable payload of an Owner, a list of Item and a label. The list is kept as passed in and has
 * no getter.
 */
package app.model;

import java.util.List;

import app.media.Item;
import app.media.Owner;

public class ItemsList implements Payload {

    private final Owner source;
    private final List<Item> items;
    private final String label;

    public ItemsList(final Owner source, final List<Item> items, final String label) {
        this.source = source;
        this.items = items;
        this.label = label;
    }
}
