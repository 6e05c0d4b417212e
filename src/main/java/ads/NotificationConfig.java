/*
 * Holds a notification hub name and a listen-access connection string as public static, non-final
 * fields.
 */
package ads;

public class NotificationConfig {
    public static String NHubName = "YOUR_NOTIFICATION_HUB_NAME";
    public static String NHubListenConnection = "Endpoint=sb://YOUR_NAMESPACE.servicebus.windows.net/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
