/*
 * Registers the device with an Azure Notification Hub using its Firebase instance-ID token, on the
 * worker thread of an IntentService. onHandleIntent starts the asynchronous token request, sleeps
 * five seconds, and then reads the token that onTokenResult stored in a volatile field. It calls
 * registerWithHub only when no registration is stored yet, when the token has changed, or when the
 * tag list has changed. saveRegistration then records the new registration id, token and tags in
 * the default shared preferences for the next comparison.
 */
package com.obrivia.communityconnect.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ads.NotificationConfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.NotificationHubException;
import com.microsoft.windowsazure.messaging.NotificationHubUnauthorizedException;

public class RegistrationIntentService extends IntentService {

    /**
     * Volatile because the completion listener writes it on another thread while onHandleIntent
     * reads it after sleeping.
     */
    volatile String token = null;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void onTokenResult(Task<InstanceIdResult> task) {

        // A failed or empty task leaves the token unchanged, so onHandleIntent skips registration
        // while it is still null.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }

        if (!task.isSuccessful()) {
            Log.w("RegIntentService", "getInstanceId failed", task.getException());
            return;
        }

        // Get new Instance ID token
        token = task.getResult().getToken();
    }

    private String registerWithHub(String tagsList, Context ctx) throws IOException, URISyntaxException, InvalidKeyException, ParserConfigurationException, TransformerException, SAXException, NotificationHubException, NotificationHubUnauthorizedException {

        NotificationHub hub = new NotificationHub(NotificationConfig.NHubName, NotificationConfig.NHubListenConnection, ctx);

        Log.d("RegIntentService", "NH Registration refreshing with token : " + token );
        // Splitting on "/" also splits the time-zone id: "Asia/Colombo/newversiontest" becomes the
        // three tags Asia, Colombo and newversiontest, while "UTC/newversiontest" gives two.
        String[] tags = splitTags(tagsList);

        return hub.register(token, tags).getRegistrationId();
    }

    private String[] splitTags(String tagsList) {
        return tagsList.split("/");
    }

    private void saveRegistration(SharedPreferences pref, String registrationId, String fcmToken, String tagList) {
        // Each apply is a separate asynchronous edit, but the in-memory value is visible to the
        // next read at once.
        pref.edit().putString("registrationID", registrationId).apply();
        pref.edit().putString("FCMtoken", fcmToken).apply();
        pref.edit().putString("tags", tagList).apply();
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String tags;
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnCompleteListener(task -> onTokenResult(task));
            //here sleep 5 secs to wait for the token task to complete
            TimeUnit.SECONDS.sleep(5);
            // If the token has not arrived within the five-second wait, nothing is registered and
            // nothing is saved.
            if(token!=null && !token.isEmpty()){
                tags = TimeZone.getDefault().getID() + "/newversiontest";

                // The three branches share one registration step and differ only in which stored
                // value triggers it; if all three match, the hub is not contacted.
                if (pref.getString("registrationID", null) == null) {
                    String NHRegistrationID = registerWithHub(tags, this);
                    saveRegistration(pref, NHRegistrationID, token, tags);
                    Log.d("RegIntentService", "Attempting a new registration with NH using FCM token : " + token );

                } else if (!pref.getString("FCMtoken", "").equals(token)) {
                    String NHRegistrationID = registerWithHub(tags, this);
                    saveRegistration(pref, NHRegistrationID, token, tags);
                    Log.d("RegIntentService", "NH Registration refreshing with token : " + token );


                } else if (!pref.getString("tags", "").equals(tags)) {
                    String NHRegistrationID = registerWithHub(tags, this);
                    saveRegistration(pref, NHRegistrationID, token, tags);
                    Log.d("RegIntentService", "Attempting a new registration with New TAGS : " +NHRegistrationID + " "+ tags );

                }

            }
        } catch (Exception e) {
            // Hub, network and interruption errors are only logged; because registerWithHub runs
            // before saveRegistration, a failed registration leaves the stored values unchanged.
            Log.e("RegIntentService", "Failed to complete registration", e);
        }
    }
}
