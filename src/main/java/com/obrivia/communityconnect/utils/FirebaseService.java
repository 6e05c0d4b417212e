/*
 * Receives push messages from Firebase Cloud Messaging and turns each one into text that is shown
 * both in a visible MainActivity and as a system notification. initNotificationChannel must run
 * first: it stores the application context in a static field that showNotification uses for the
 * intent, the pending intent and the builder. On Android 8.0 and later it also creates the
 * notification channel that the builder posts to.
 */
package com.obrivia.communityconnect.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obrivia.communityconnect.MainActivity;
import com.obrivia.communityconnect.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    private String logTag = "FirebaseService";
    /**
     * Shared by the static initializer and the service instance; it stays null until
     * initNotificationChannel is called.
     */
    static Context appContext;

    private NotificationManager notificationManager;


    public static void initNotificationChannel(Context ctx) {
        appContext = ctx;
        // Notification channels exist only from API 26 (Android O), so older versions skip channel
        // creation and rely on the priority set on the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Must equal the channel id given to NotificationCompat.Builder in showNotification so
            // that notifications post to this channel.
            String channelId = "lankanlink-notification-channel";
            CharSequence channelName = "Lankan Link";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Lankan Link Movies");
            notificationChannel.setShowBadge(true);


            NotificationManager manager = ctx.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // A notification payload's body takes precedence; a data-only message instead uses the
        // first value its data map's iterator yields, whatever its key.
        String message = null;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            message = remoteMessage.getNotification().getBody();//message will contain the Push Message
        } else {
            Map<String, String> map = remoteMessage.getData();
            message = map.values().iterator().next();
        }

        // The in-app display is shown in addition to the system notification below, not instead of
        // it.
        if (MainActivity.isVisible) {
            MainActivity.instance.showMessage(message);
        }

        showNotification(message);

    }

    private void showNotification(String message) {
        Intent intent = new Intent(appContext, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity instead of stacking a second
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationManager = (NotificationManager) appContext.getSystemService(appContext.NOTIFICATION_SERVICE);
        // FLAG_ONE_SHOT lets this pending intent launch MainActivity only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext,0,intent, PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SpannableString boldText = new SpannableString("Bold text");
        int spanStart = 0;
        int spanLength = 3;
        boldText.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanStart + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext,"lankanlink-notification-channel")
                .setContentTitle("Lankan Link")
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_action_logo)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        notificationBuilder.setContentIntent(pendingIntent);

        // The fixed id 1 means each new message replaces the previous notification rather than
        // adding another one.
        notificationManager.notify(1, notificationBuilder.build());//open activity when user taps on pushmessage
    }

}
