package com.obrivia.communityconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.obrivia.communityconnect.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import providers.SdkRouter;
import util.RouteBinder;

/** The player screen: an episode played from its extras through the player view, its page and the native player. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTVPlayerTest {
    /** Takes connections and never answers, so the stream's load stays pending. */
    private ServerSocket silentServer;

    @After
    public void closeServer() throws IOException {
        if (silentServer != null) silentServer.close();
    }

    private ActivityTVPlayer play(String streamUrl) {
        // The extras PlaybackUtils.playEpisode sets
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTVPlayer.class);
        intent.putExtra("episodeId", 7);
        intent.putExtra("title", "Episode 7");
        intent.putExtra("imageUrl", "http://127.0.0.1/images/7.png");
        intent.putExtra("streamingUrl", streamUrl);
        intent.putExtra("episodeType", "VOD");
        intent.putExtra("videoAspectRatio", "16:9");
        ActivityTVPlayer activity = Robolectric.buildActivity(ActivityTVPlayer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ActivityTVPlayer playPendingStream() throws IOException {
        silentServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        return play("http://127.0.0.1:" + silentServer.getLocalPort() + "/streams/7/index.m3u8");
    }

    private static WebView page(ActivityTVPlayer activity) {
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        for (int i = 0; i < playerView.getChildCount(); i++) {
            View child = playerView.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
        }
        throw new AssertionError("no page");
    }

    @Test
    public void playsTheEpisodeAndAFailedStreamShowsComingSoon() throws InterruptedException {
        // Nothing listens on port 9: the native player's load fails
        ActivityTVPlayer activity = play("http://127.0.0.1:9/streams/7/index.m3u8");
        String setup = shadowOf(page(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(setup, setup.contains("\"file\":\"https:\\/\\/127.0.0.1:9\\/streams\\/7\\/index.m3u8\"")
                && setup.contains("\"title\":\"Episode 7\"") && setup.contains("\"stretching\":\"uniform\""));
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&ea=Play Video"));

        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(page(activity)).getLastEvaluatedJavascript().startsWith("jwTriggerEvent(\"error\", \"player\", \"Source error"));
    }

    @Test
    public void screenStaysOnFromPlaybackStartUntilPause() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        WebView page = page(activity);
        // The provider's state reports, as the native side sends them to the page
        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"playing\");", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"paused\");", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void firstNotFoundRefreshesAndTheSecondClosesThePlayer() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        RouteBinder pageEvents = (RouteBinder) shadowOf(page(activity)).getJavascriptInterface("EventRouter");

        pageEvents.onEvent("error", "{\"message\":\"Source error: Response code: 404\"}");
        assertEquals(activity.getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pageEvents.onEvent("error", "{\"message\":\"Source error: Response code: 404\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationTogglesFullscreen() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playerView.getFullscreen());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(portrait);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playerView.getFullscreen());
    }

    @Test
    public void thePagesRateChangeReachesTheNativePlayerAndComesBack() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        SdkRouter router = (SdkRouter) shadowOf(page(activity)).getJavascriptInterface("SDKRouter");
        router.setPlaybackRate(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jwTriggerEvent(\"playbackRate\", \"player\", 1.5);", shadowOf(page(activity)).getLastEvaluatedJavascript());
    }
}
