/*
 * Immutable titled list of Attribute entries, stored as passed in, with no getters.
 */
package app.model;

import java.util.List;

import app.media.Attribute;

public class ItemsPayload implements Payload {
    private final String title;
    private final List<Attribute> items;

    public ItemsPayload(final String title, final List<Attribute> items) {
        this.title = title;
        this.items = items;
    }
}
