/*
 * Runs the registration service against a device made to look as though it has Play services,
 * whose token-request intent binds to the app's TokenService, and checks what the service writes
 * to default shared preferences and logs under the NotificationHub tag. The tags come from the
 * default time zone, which setUp fixes to Europe/London and tearDown restores. runService runs one
 * pass and pumps the main looper until the service stops itself. The tests cover a first
 * registration, an unchanged rerun, a changed token or zone, and a hub failure.
 */
package com.obrivia.communityconnect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import ads.NotificationConfig;
import com.google.firebase.provider.FirebaseInitProvider;
import com.microsoft.windowsazure.messaging.NotificationHubUnauthorizedException;
import fcm.TokenService;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationIntentServiceTest {

    private static final String GMS = "com.google.android.gms";
    /**
     * Captured when the instance is built, before setUp changes the zone, so tearDown can restore
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A device with Play services, whose token service is the stand-in.
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        gms.versionCode = 20_000_000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = GMS;
        // Installing the package in the shadow package manager makes Play services appear present
        // on the device.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Binding the REGISTER intent aimed at that package yields the binder of a TokenService
        // set up here, so token requests are answered by it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS),
                new ComponentName(GMS, TokenService.class.getName()),
                Robolectric.setupService(TokenService.class).onBind(null));
        // Robolectric starts no content providers: start Firebase's from the manifest, as Android does.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A fixed zone makes the expected tags known in advance.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Starts the service as startService would and lets the main thread run until it stops itself. */
    private void runService() throws InterruptedException {
        // startCommand(0, 1) delivers the start with no flags and start id 1.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class)
                .create().startCommand(0, 1).get();
        // At most a minute; unlike waitFor it asserts nothing, so a hang shows up in the caller's
        // checks.
        long end = System.currentTimeMillis() + 60_000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String lastHubLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NotificationHub");
        // Returns an empty string when nothing has been logged yet, so endsWith fails instead of
        // throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void registersTokenWithTimeZoneTagsOnceWhileNothingChanges() throws Exception {
        runService();

        String id = prefs.getString("registrationID", null);
        String token = prefs.getString("FCMtoken", null);
        // The tags are the zone ID followed by "/newversiontest".
        assertEquals("Europe/London/newversiontest", prefs.getString("tags", null));
        // The hub log lists the tags split at each slash: "Europe/London/newversiontest" becomes
        // [Europe, London, newversiontest].
        assertTrue(lastHubLog().endsWith(id + " for " + token + " with tags [Europe, London, newversiontest]"));

        // A second pass with the same token and zone keeps the registration ID and adds no hub log
        // entry, so it did not register again.
        runService();
        assertEquals(id, prefs.getString("registrationID", null));
        assertEquals(1, ShadowLog.getLogsForTag("NotificationHub").size());
    }

    @Test
    public void registersAgainWhenTokenOrTagsChanged() throws Exception {
        // apply() updates the in-memory preferences at once, so the service sees these stored
        // values.
        prefs.edit().putString("registrationID", "old-id").putString("FCMtoken", "old-token")
                .putString("tags", "Europe/London/newversiontest").apply();
        runService();
        String token = prefs.getString("FCMtoken", null);
        // A fresh token differs from the stored one, so the service registers again and stores a
        // new ID.
        assertNotEquals("old-token", token);
        assertNotEquals("old-id", prefs.getString("registrationID", null));

        // Only the zone changes: the token stays the same but the new tags force another
        // registration.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Colombo"));
        runService();
        assertEquals("Asia/Colombo/newversiontest", prefs.getString("tags", null));
        assertEquals(token, prefs.getString("FCMtoken", null));
        assertTrue(lastHubLog().endsWith("with tags [Asia, Colombo, newversiontest]"));
    }

    @Test
    public void hubFailureIsLoggedAndNothingSaved() throws Exception {
        String connection = NotificationConfig.NHubListenConnection;
        // The static connection string is swapped for this run only.
        NotificationConfig.NHubListenConnection = "Endpoint=sb://YOUR_NAMESPACE.servicebus.windows.net/";
        try {
            runService();
        } finally {
            // Restored in finally because the field is static and later tests read it.
            NotificationConfig.NHubListenConnection = connection;
        }
        // A failed hub registration stores neither an ID nor a token.
        assertNull(prefs.getString("registrationID", null));
        assertNull(prefs.getString("FCMtoken", null));
        // The failure is logged under the service's own tag with the hub's unauthorized exception
        // attached.
        assertTrue(ShadowLog.getLogsForTag("RegIntentService").stream()
                .anyMatch(l -> l.throwable instanceof NotificationHubUnauthorizedException));
    }
}
