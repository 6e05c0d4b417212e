package adid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

/**
 * Stand-in for Play services' advertising ID service, which can't be had here. Bound where the
 * ads-identifier client looks for it (action com.google.android.gms.ads.identifier.service.START
 * in package com.google.android.gms), it answers that client's two calls as the service does: the
 * device's advertising id (one per service, made when it starts) and whether the user limited ad
 * tracking (the device setting, limitAdTracking).
 */
public class AdvertisingIdService extends Service {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;
    private static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;

    /**
     * A new id is made per service instance, and limitAdTracking stays false until code sets it.
     * The Play service keeps one id until the user resets it, and reads the user's setting.
     */
    private final String advertisingId = UUID.randomUUID().toString();
    /** The device's "opt out of ads personalisation" setting. */
    public boolean limitAdTracking;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != GET_ID && code != IS_LIMIT_AD_TRACKING_ENABLED) {
                    return false;
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                if (code == GET_ID) {
                    reply.writeString(advertisingId);
                } else {
                    reply.writeInt(limitAdTracking ? 1 : 0);
                }
                return true;
            }
        };
    }
}
