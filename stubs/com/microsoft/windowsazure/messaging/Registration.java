package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for the Azure Notification Hubs client's registration (see NotificationHub): the id the
 * hub gave it.
 */
public class Registration {

    /**
     * Holds only the id; the client's registration also carries tags, handle and expiry.
     */
    private final String mRegistrationId;

    Registration(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
