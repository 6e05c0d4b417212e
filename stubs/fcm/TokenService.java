/*
 * Tokens live only in this instance's map and are built locally as appid, a colon and a random
 * UUID, while real tokens come from the server and persist until they are deleted or rotated.
 */
package fcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push token service: Play services' instance-ID service and the FCM server behind
 * it, which can't be had here. Bound where firebase-iid looks for it (action
 * com.google.android.c2dm.intent.REGISTER in package com.google.android.gms), it answers token
 * requests as that service does: one token per app instance, sender and scope, issued on the first
 * request and given again after that.
 */
public class TokenService extends Service {

    private final Map<String, String> tokens = new HashMap<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean answer(Message request) {
        Bundle data = request.getData().getBundle("data");
        String instance = data.getString("appid") + "|" + data.getString("sender") + "|" + data.getString("scope");
        String token = tokens.get(instance);
        if (token == null) {
            token = data.getString("appid") + ":" + UUID.randomUUID();
            tokens.put(instance, token);
        }
        Bundle result = new Bundle();
        result.putString("registration_id", token);
        Bundle body = new Bundle();
        body.putBundle("data", result);
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(body);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w("TokenService", "Could not answer the token request", e);
        }
        return true;
    }
}
