/*
 * Wraps a list of ExoPlayer EventMessage in a package-private field. It does not implement
 * Payload.
 */
package app.model;

import java.util.List;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

public class EntryList {
    List<EventMessage> entries;

    public EntryList(final List<EventMessage> entries) {
        this.entries = entries;
    }
}
