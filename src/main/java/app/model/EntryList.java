package app.model;

import java.util.List;

import app.stream.Part;

/**
 * Not a Payload; entries is package-private and non-final, so code in app.model can replace it.
 */
public class EntryList {
    List<Part> entries;

    public EntryList(final List<Part> entries) {
        this.entries = entries;
    }
}
