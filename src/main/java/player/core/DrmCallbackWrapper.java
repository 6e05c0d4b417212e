package player.core;

import java.util.UUID;

import drm.DrmRequestHandler;

import x2.q_2;
import x2.v_2;

/**
 * Forwards key and provision requests to the handler. Each request is first reported to the
 * listener, so the listener fires even if the request then throws.
 */
public class DrmCallbackWrapper implements v_2 {
    private String tag = DrmCallbackWrapper.class.getSimpleName();
    private DrmRequestHandler callback;
    private KeyLoadListener listener;

    public DrmCallbackWrapper(DrmRequestHandler drmCallback, KeyLoadListener listener) {
        callback = drmCallback;
        this.listener = listener;
    }

    @Override
    public byte[] b(UUID uuid, q_2.a_2 request) {
        listener.onKeysLoaded(uuid, request.a());
        return callback.executeKeyRequest(uuid, request);
    }

    @Override
    public byte[] a(UUID uuid, q_2.c_2 request) {
        listener.onKeysLoaded(uuid, request.a());
        return callback.executeProvisionRequest(uuid, request);
    }

    public interface KeyLoadListener {
        void onKeysLoaded(UUID scheme, byte[] sessionId);
    }
}
