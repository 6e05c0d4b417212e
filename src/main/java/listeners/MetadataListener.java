/*
 * Single-method callback that receives a stream's metadata entries as an EntryList.
 */
package listeners;

import app.model.EntryList;

/**
 * Hears the ID3/emsg metadata entries of the playing stream.
 */
public interface MetadataListener {
    void onMetadata(EntryList payload);
}
