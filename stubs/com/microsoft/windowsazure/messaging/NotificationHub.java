package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Azure Notification Hubs Android client (the hub service and its client are not
 * served here). Only the members the app calls. It does the client's part without the network: the
 * listen connection string must carry a shared access key name and key, as the hub refuses an
 * unsigned request; each registration of a token with its tags gets a fresh id, and is logged.
 */
public class NotificationHub {

    private final String mNotificationHubPath;
    private final String mConnectionString;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.trim().isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        if (connectionString == null || connectionString.trim().isEmpty()) {
            throw new IllegalArgumentException("connectionString");
        }
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        mNotificationHubPath = notificationHubPath;
        mConnectionString = connectionString;
    }

    public Registration register(String pnsHandle, String... tags) throws NotificationHubException {
        if (pnsHandle == null || pnsHandle.trim().isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        if (!hasPart("SharedAccessKeyName") || !hasPart("SharedAccessKey")) {
            throw new NotificationHubUnauthorizedException();
        }
        // The hub client stores the registration id it gets and updates that registration on later
        // calls; this stub makes a new one on every call.
        Registration registration = new Registration(UUID.randomUUID().toString());
        Log.i("NotificationHub", mNotificationHubPath + ": registration " + registration.getRegistrationId()
                + " for " + pnsHandle + " with tags " + Arrays.toString(tags));
        return registration;
    }

    private boolean hasPart(String name) {
        for (String part : mConnectionString.split(";")) {
            String[] keyValue = part.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].trim().equals(name) && !keyValue[1].trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
