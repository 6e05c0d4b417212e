package com.obrivia.communityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obrivia.communityconnect.utils.FirebaseService;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.obrivia.communityconnect.utils.RegistrationIntentService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import adid.AdvertisingIdService;
import contentapi.ContentApiServer;
import fcm.TokenService;

/** The start's Play services check, device ids and push messages, as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesAndPushTest {
    private static final String GMS = "com.google.android.gms";
    /**
     * The manifest's application is expected to be GlobalContext; otherwise the cast fails as the
     * test class is constructed.
     */
    private final GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentApiServer.start();
        // FirebaseInitProvider sets up Firebase, which the push service and RemoteMessage handling
        // rely on.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A device with Play services and the Play Store, both signed with Google's certificate (taken
     * from the library's own list), whose token and advertising ID services are the stand-ins.
     */
    private AdvertisingIdService installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzi").getDeclaredField("zzaj");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // Takes the first entry of the library's static certificate array, gets its bytes through
        // its getBytes method, and wraps them as a Signature for both packages below.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Both packages get the same version code and signature.
        for (String name : new String[] {GMS, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 20_000_000;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS),
                new ComponentName(GMS, TokenService.class.getName()),
                Robolectric.setupService(TokenService.class).onBind(null));
        AdvertisingIdService adIds = Robolectric.setupService(AdvertisingIdService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS),
                new ComponentName(GMS, AdvertisingIdService.class.getName()), adIds.onBind(null));
        return adIds;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted() {
        // The notification the app posts under id 1, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void withPlayServicesTheStartRecordsThemStartsRegistrationAndStoresTheAdId() throws Exception {
        // Set before the start so that the first advertising ID read sees it.
        installPlayServices().limitAdTracking = true;
        // A fresh process: Android creates the application once the device is as it is.
        GlobalContext.availability = GlobalContext.AvailabilityStatus.NOT_CHECKED;
        app.onCreate();
        assertEquals(GlobalContext.AvailabilityStatus.AVAILABLE, GlobalContext.availability);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first service the main screen starts is registration.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Polls for at most 250 rounds of 20 ms, about five seconds, draining the main looper each
        // round, until the stored id no longer has the prefix the loop checks.
        for (int i = 0; i < 250 && app.getDeviceIfa().startsWith("00000000"); i++) {
            Thread.sleep(20);
            idle();
        }
        // Thirty-six characters, the hyphenated UUID text form.
        assertEquals(36, app.getDeviceIfa().length());
        // Limited ad tracking is stored as "1", as InMobi's tag reads it.
        assertEquals("1", app.getDeviceDnt());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndRegistrationDoesNotStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is installed in this test, so the start shows the error dialog and starts no
        // service.
        assertNull(shadowOf(activity).getNextStartedService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Google Play services"));
        // The push channel is created at start all the same.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("lankanlink-notification-channel"));
    }

    @Test
    public void pushNotificationShowsOnTheVisibleMainScreenAndPostsANotificationOpeningIt() {
        // The main screen is left resumed, and so visible.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A notification message as FCM delivers it: the "gcm.n.e" flag and the notification's fields.
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.body", "New episodes of Village Tales");
        // The service is called directly, as FCM would deliver the message.
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(fcm));
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New episodes of Village Tales", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Besides the dialog, a notification on the app's channel is posted, and tapping it opens
        // MainActivity.
        Notification notification = posted();
        assertEquals("New episodes of Village Tales", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("lankanlink-notification-channel", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void dataPushWhileTheMainScreenIsHiddenOnlyPostsTheNotification() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping hides the main screen before the message arrives.
        main.pause().stop();
        // The last dialog shown so far, kept to prove below that no new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // A data message whose "message" value becomes the notification's text.
        RemoteMessage data = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "Live now").build();
        Robolectric.setupService(FirebaseService.class).onMessageReceived(data);
        idle();

        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Live now", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
