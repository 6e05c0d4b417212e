package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for the Azure Notification Hubs client's exception for a request the hub refuses (401; see
 * NotificationHub).
 */
public class NotificationHubUnauthorizedException extends NotificationHubException {

    public NotificationHubUnauthorizedException() {
        super("Unauthorized");
    }
}
