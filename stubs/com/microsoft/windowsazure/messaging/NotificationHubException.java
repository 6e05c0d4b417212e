package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for the Azure Notification Hubs client's exception for a failed hub request (see
 * NotificationHub).
 */
public class NotificationHubException extends Exception {

    public NotificationHubException(String error) {
        super(error);
    }
}
