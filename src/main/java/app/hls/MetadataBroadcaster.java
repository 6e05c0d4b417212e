/*
 * Wraps a list of EventMessage metadata in one EntryList and hands that same instance to every
 * registered listener; the copy-on-write set lets listeners change while a dispatch iterates.
 */
package app.hls;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import listeners.MetadataListener;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import app.model.EntryList;

public final class MetadataBroadcaster {

    public Set<MetadataListener> listeners = new CopyOnWriteArraySet<>();

    public final void dispatchMetadata(List<EventMessage> metadata) {
        EntryList entryList = new EntryList(metadata);

        for(MetadataListener listener : listeners) {
            listener.onMetadata(entryList);
        }
    }

}
