package cast.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.ui.ActivityTVPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ads.PlayerAdsTest;
import app.model.CaptionsRequest;
import util.RouteBinder;

/** Casting from the player screen, on a device with Play services and a stand-in Cast device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerAdsTest.PageScripts.class, CastDeviceStandIn.ShadowPlayServices.class, CastDeviceStandIn.ShadowCastContext.class,
        CastDeviceStandIn.ShadowSessionManager.class, CastDeviceStandIn.ShadowCastSession.class, CastDeviceStandIn.ShadowRemoteMediaClient.class},
        instrumentedPackages = {"com.google.android.gms.cast.framework", "com.google.android.gms.common.GooglePlayServicesUtilLight"})
public class CastingTest {
    /** Takes connections and never answers, so the local stream's load stays pending. */
    private ServerSocket silentServer;
    private ActivityTVPlayer activity;
    private JWPlayerView playerView;

    @Before
    public void playOnADeviceWithPlayServices() throws IOException {
        CastDeviceStandIn.installPlayServices();
        PlayerAdsTest.PageScripts.sent.clear();
        // Port 0 takes any free port on the loopback address, and that port goes into the stream
        // URL below.
        silentServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTVPlayer.class);
        intent.putExtra("title", "Episode 7");
        // The receiver is later expected to get this URL with https in place of http, with the
        // same host, port and path.
        intent.putExtra("streamingUrl", "http://127.0.0.1:" + silentServer.getLocalPort() + "/streams/7/index.m3u8");
        intent.putExtra("episodeType", "VOD");
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs the work they posted.
        activity = Robolectric.buildActivity(ActivityTVPlayer.class, intent).setup().get();
        idle();
        playerView = activity.findViewById(R.id.tvPlayerFragment);
    }

    @After
    public void tearDown() throws IOException {
        silentServer.close();
        CastDeviceStandIn.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Looks only at direct children of the player view and returns the first of the type, or null
    // if there is none.
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < playerView.getChildCount(); i++) {
            if (type.isInstance(playerView.getChildAt(i))) return type.cast(playerView.getChildAt(i));
        }
        return null;
    }

    @Test
    public void optionsComeFromTheProviderTheManifestNames() {
        CastContext castContext = CastContext.getSharedInstance(activity);
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, castContext.getCastOptions().getReceiverApplicationId());
        NotificationOptions notification = castContext.getCastOptions().getCastMediaOptions().getNotificationOptions();
        assertEquals(Arrays.asList(MediaIntentReceiver.ACTION_SKIP_NEXT, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                notification.getActions());
        // The compact indices point into the action list above, picking toggle-playback and
        // stop-casting.
        assertArrayEquals(new int[] {1, 2}, notification.getCompatActionIndices());
        assertEquals(ActivityTVPlayer.class.getName(), notification.getTargetActivityClassName());
    }

    @Test
    public void castButtonShowsOnTheAvailabilityEvent() {
        MediaRouteButton button = child(MediaRouteButton.class);
        // The button stays invisible until the page reports that a device is available.
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertTrue(button.getRouteSelector().hasControlCategory(
                CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)));

        // The object the page's script calls as "EventRouter"; calling onEvent on it delivers the
        // event just as the page would.
        RouteBinder pageEvents = (RouteBinder) shadowOf(child(WebView.class)).getJavascriptInterface("EventRouter");
        pageEvents.onEvent("cast", "{\"available\":true}");
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void startingASessionIsRefusedWithTheLicenceError() {
        // Selection posts startSession, which the idle runs. A null current session afterwards
        // means a listener ended it during onSessionStarting, so no casting overlay appears.
        CastDeviceStandIn.addDevice(activity, "Living Room TV").select();
        idle();
        assertEquals("This feature is not allowed with the licence tier INVALID", ShadowLog.getLogsForTag("LICENSE ERROR").get(0).msg);
        assertNull(CastDeviceStandIn.manager(activity).getCurrentCastSession());
        assertNull(child(RelativeLayout.class));
    }

    @Test
    public void behindTheGateTheItemPlaysOnTheReceiverUntilTheSessionEnds() throws ReflectiveOperationException {
        WebView page = child(WebView.class);
        // Once the page reports playing, the session manager has a listener, whose enclosing
        // presenter the test takes next.
        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"playing\");", null);
        idle();
        // The presenter the player built: the session listener's enclosing instance
        Object listener = CastDeviceStandIn.manager(activity).getListeners().get(0);
        // Reads the synthetic field an inner class keeps for its enclosing instance; this fails if
        // the listener is not an inner class of CastPresenter.
        Field outer = listener.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        CastPresenter presenter = (CastPresenter) outer.get(listener);

        // Start behind the licence gate, on a session connected to the stand-in device
        presenter.mediaRouterCallback.onRouteSelected(MediaRouter.getInstance(activity), CastDeviceStandIn.addDevice(activity, "Living Room TV"));
        // connect() makes the session current without telling the listeners; onSessionStarted
        // below is the only notice the presenter gets.
        CastSession session = CastDeviceStandIn.manager(activity).connect();
        // Set before the presenter loads; the receiver reports it once media is loaded, and 95_000
        // ms reaches the page as 95 seconds.
        CastDeviceStandIn.receiver(session).durationMs = 95_000;
        presenter.stopLocalPlayback();
        presenter.sessionManagerListener.onSessionStarted(session, "session-1");
        idle();
        // The page hears the item loaded with the receiver's stream length
        assertTrue(PlayerAdsTest.PageScripts.sent.contains("jwTriggerEvent('itemLoaded', 'player', 95);"));
        assertTrue(presenter.shouldResume);
        // The local ExoPlayer was released, as its log shows.
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerImpl").stream().anyMatch(l -> l.msg.startsWith("Release")));
        CastDeviceStandIn.ShadowRemoteMediaClient receiver = CastDeviceStandIn.receiver(session);
        assertEquals("https://127.0.0.1:" + silentServer.getLocalPort() + "/streams/7/index.m3u8", receiver.media.getContentId());
        assertEquals("Episode 7", receiver.media.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE));
        // The page has no tracks, so none are sent, and the load starts at position 0.
        assertNull(receiver.media.getMediaTracks());
        assertEquals(0, receiver.positionMs);
        // The overlay's first child names the route the presenter was given.
        assertEquals("Casting to Living Room TV", ((TextView) child(RelativeLayout.class).getChildAt(0)).getText().toString());

        // The page's controls drive the receiver; its states come back through the page as player events
        List<String> events = new ArrayList<>();
        // Records the order of play and pause events as the page reports them; seeks are not
        // recorded.
        playerView.addOnPauseListener(payload -> events.add("pause"));
        playerView.addOnPlayListener(payload -> events.add("play"));
        playerView.play();
        idle();
        playerView.seek(42);
        // Moves the main looper's clock on by 200 ms, so work posted with that much delay runs
        // before the pause; seek(42) in seconds lands on the receiver as 42_000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        playerView.pause();
        idle();
        assertEquals(42_000, receiver.positionMs);
        assertEquals("PAUSED", receiver.playerState);
        assertEquals(Arrays.asList("play", "pause"), events);
        // The captions list asks the page for its current track; a page with none answers null
        presenter.onCaptionsRequested(new CaptionsRequest(Arrays.asList("Off"), 0));
        idle();

        // Ending the session plays on locally from the receiver's position
        CastDeviceStandIn.manager(activity).endCurrentSession(true);
        idle();
        assertNull(child(RelativeLayout.class));
        assertEquals(42.0, playerView.getPosition(), 0);
    }
}
