/*
 * Wraps a DRM callback so that a listener hears of each key and provisioning request before the
 * wrapped callback executes it; the response bytes are returned unchanged.
 */
package player.core;

import java.util.UUID;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

public class DrmCallbackWrapper implements MediaDrmCallback {
    private String tag = DrmCallbackWrapper.class.getSimpleName();
    private MediaDrmCallback callback;
    private KeyLoadListener listener;

    public DrmCallbackWrapper(MediaDrmCallback drmCallback, KeyLoadListener listener) {
        callback = drmCallback;
        this.listener = listener;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
            throws MediaDrmCallbackException {
        // The listener runs first with the raw request data; if it throws, the request is never
        // sent.
        listener.onKeysLoaded(uuid, request.getData());
        return callback.executeKeyRequest(uuid, request);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
            throws MediaDrmCallbackException {
        // Provisioning requests notify the same listener method as key requests.
        listener.onKeysLoaded(uuid, request.getData());
        return callback.executeProvisionRequest(uuid, request);
    }

    public interface KeyLoadListener {
        void onKeysLoaded(UUID scheme, byte[] sessionId);
    }
}
