/*
 * Drives the TV player screen with the extras an episode launch carries, then checks the player
 * view's embedded page, the JavaScript it last evaluated, analytics log hits, dialogs, toasts and
 * window flags. Streams come from three places: the local content server with a real playlist, a
 * silent socket that accepts but never answers so the load stays pending, or a port where nothing
 * listens so the load fails. Private parts of the player graph are reached by reflection through
 * part(). Servers a test opens are closed after it in closeServer.
 */
package com.obrivia.communityconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.obrivia.communityconnect.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.hls.HlsMetadataHandler;
import app.model.NamedRangePayload;
import app.model.TimedPayload;
import contentapi.ContentApiServer;
import metadata.Resource;
import player.ads.PlaybackProvider;
import player.bridge.PlayerInstance;
import player.core.MetadataSink;
import providers.SdkRouter;
import ads.PlayerAdsTest;
import util.RouteBinder;

/** The player screen: an episode played from its extras through the player view, its page and the native player. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTVPlayerTest {
    /** The stream an episode of the content stand-in has (the app asks for it over https). */
    private static final String STREAM = "http://127.0.0.1:8765/lankanflix/streams/101/index.m3u8";
    /** Takes connections and never answers, so the stream's load stays pending. */
    private ServerSocket silentServer;
    /**
     * Set only by tests that need the real playlist; otherwise left null.
     */
    private ContentApiServer contentServer;

    @After
    public void closeServer() throws IOException {
        // Either field may be null, because each test opens at most the server it needs.
        if (silentServer != null) silentServer.close();
        if (contentServer != null) contentServer.stop();
    }

    /**
     * Returns the activity once setup has run and the main looper has drained the work posted
     * during it.
     */
    private ActivityTVPlayer play(String streamUrl) {
        return start(streamUrl).get();
    }

    /**
     * Returns the controller so a test can still drive pause, stop and destroy itself.
     */
    private ActivityController<ActivityTVPlayer> start(String streamUrl) {
        // The extras PlaybackUtils.playEpisode sets
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTVPlayer.class);
        intent.putExtra("episodeId", 7);
        intent.putExtra("title", "Episode 7");
        intent.putExtra("imageUrl", "http://127.0.0.1/images/7.png");
        intent.putExtra("streamingUrl", streamUrl);
        intent.putExtra("episodeType", "VOD");
        // Sent as text: 16.0 / 9 gives "1.7777777777777777".
        intent.putExtra("videoAspectRatio", String.valueOf(16.0 / 9));
        ActivityController<ActivityTVPlayer> controller = Robolectric.buildActivity(ActivityTVPlayer.class, intent).setup();
        // Runs the tasks posted while the screen was created, so the page and player exist when
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the looper, the network answering meanwhile, until done (15 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms looper time plus a 50 ms real sleep give the 15 s bound; the sleep
        // lets network and playback threads progress between idles.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked again after the loop, so a timeout fails here instead of letting the test carry
        // on.
        assertTrue(done.getAsBoolean());
    }

    private static String lastScript(ActivityTVPlayer activity) {
        // String.valueOf turns "nothing evaluated yet" into "null", so callers can use contains or
        // startsWith without a null check.
        return String.valueOf(shadowOf(page(activity)).getLastEvaluatedJavascript());
    }

    private ActivityTVPlayer playPendingStream() throws IOException {
        // Port 0 lets the system pick a free loopback port; connections queue in the backlog but
        // are never accepted or answered, so the player's request hangs.
        silentServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        return play("http://127.0.0.1:" + silentServer.getLocalPort() + "/streams/7/index.m3u8");
    }

    private static WebView page(ActivityTVPlayer activity) {
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        // Only direct children of the player view are searched; the page must sit one level down
        // or the test fails with "no page".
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
        // The page's setup JSON holds the stream URL with https in place of the http passed in,
        // its slashes escaped as \/, plus the title and uniform stretching.
        assertTrue(setup, setup.contains("\"file\":\"https:\\/\\/127.0.0.1:9\\/streams\\/7\\/index.m3u8\"")
                && setup.contains("\"title\":\"Episode 7\"") && setup.contains("\"stretching\":\"uniform\""));
        // The first GAv4 hit is the play event sent when playback starts.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&ea=Play Video"));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the failed load, the last script the page got is the player's source error event.
        assertTrue(lastScript(activity).startsWith("jwTriggerEvent(\"error\", \"player\", \"Source error"));
    }

    @Test
    public void theNativePlayerLoadsTheEpisodesStreamFromTheContentServer() throws Exception {
        contentServer = ContentApiServer.start();
        ActivityTVPlayer activity = play(STREAM);
        // Two segments of 4 s, as the server's playlist lists them
        waitFor(() -> lastScript(activity).contains("duration") || loaded(activity));
        assertEquals(8000, provider(activity).getDuration());
    }

    private static PlaybackProvider provider(ActivityTVPlayer activity) {
        try {
            PlayerInstance player = part(activity.findViewById(R.id.tvPlayerFragment), PlayerInstance.class);
            // Asks the player for the provider of whichever type it currently uses.
            return player.getProvider(player.getCurrentProviderType());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The native player has the stream's timeline (the page is told its duration). */
    private static boolean loaded(ActivityTVPlayer activity) {
        return provider(activity).getDuration() > 0;
    }

    /** The part of the player graph of the given type that owner holds (the graph keeps its parts private). */
    private static <T> T part(Object owner, Class<T> type) throws IllegalAccessException {
        // Walks from the runtime class up through its superclasses and returns the first declared
        // field whose type fits; the owner should hold one such field, since getDeclaredFields has
        // no set order.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    // Needed because the graph's fields are private; get would otherwise throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    return type.cast(field.get(owner));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    @Test
    public void theStreamPlaysWithItsTimedMetadataAndPauses() throws Exception {
        contentServer = ContentApiServer.start();
        ActivityTVPlayer activity = play(STREAM);
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        PlayerInstance player = part(playerView, PlayerInstance.class);
        PlaybackProvider provider = provider(activity);
        List<Double> dateRangesAt = new ArrayList<>();
        // Each DATE_RANGE entry records the player view's position at the moment it is delivered.
        part(provider, HlsMetadataHandler.class).listeners.add(entry -> {
            if (entry.getType() == TimedPayload.Type.DATE_RANGE) dateRangesAt.add(playerView.getPosition());
        });
        List<NamedRangePayload> times = new ArrayList<>();
        playerView.addOnTimeListener(times::add);
        // The native player reaches READY and plays: the page hears "playing", the screen stays on
        waitFor(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Time ticks carry the position and come back from the page as its time events; the stream's ad date
        // range (at 2 s) and ID3 tags arrive as it plays
        waitFor(() -> player.getPlayerEnv().getPosition() > 2.5 && !dateRangesAt.isEmpty() && !times.isEmpty());
        // The ad date range sits at 2 s in the stream, so it must arrive within 0.1 s of that
        // position.
        assertEquals(2.0, dateRangesAt.get(0), 0.1);
        // Reaches the List held by the provider's MetadataSink, then the Resource inside its first
        // entry; the first ID3 tag belongs to second 0.
        List<?> id3 = part(part(provider, MetadataSink.class), List.class);
        assertTrue(part(id3.get(0), Resource.class).toString().contains("Episode 101 second 0"));

        playerView.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing clears the keep-screen-on flag again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The playback thread settles on its last position first
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Read only after the playback thread has settled; one more simulated second plus real
        // time must then move it by at most 0.05 s.
        double pausedAt = playerView.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(pausedAt, playerView.getPosition(), 0.05);
    }

    @Test
    public void watchTimeIsCountedOnBackAndSentWhenThePlayerCloses() throws Exception {
        contentServer = ContentApiServer.start();
        // Taken before the screen starts, so it bounds the time the screen can have been open from
        // above.
        long openedAt = System.currentTimeMillis();
        ActivityController<ActivityTVPlayer> controller = start(STREAM);
        ActivityTVPlayer activity = controller.get();
        waitFor(() -> loaded(activity));
        // The user drags the page's slider to 3 s, then goes back
        ((SdkRouter) shadowOf(page(activity)).getJavascriptInterface("SDKRouter")).seek(3f);
        // Runs the seek's posted work before going back.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The screen's pause reaches the player
        controller.pause();
        // The controller's pause reaches the page as a pause call with true.
        assertEquals("playerInstance.pause(true);", lastScript(activity));
        controller.stop().destroy();
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // The last GAv4 hit is the watch-time event sent when the player closes.
        String watched = hits.get(hits.size() - 1).msg;
        assertTrue(watched, watched.contains("Watch duraton") && watched.contains("Duration_3"));
        // Back, pause and stop count the time on screen once
        Matcher watchedMillis = Pattern.compile("&utt=(\\d+)").matcher(watched);
        assertTrue(watchedMillis.find());
        assertTrue(watched, Long.parseLong(watchedMillis.group(1)) <= System.currentTimeMillis() - openedAt);
    }

    @Test
    public void anAudioOutputChangeRestartsTheStreamWhereItWas() throws Exception {
        contentServer = ContentApiServer.start();
        ActivityTVPlayer activity = play(STREAM);
        waitFor(() -> loaded(activity));
        ((SdkRouter) shadowOf(page(activity)).getJavascriptInterface("SDKRouter")).seek(3f);
        shadowOf(Looper.getMainLooper()).idle();

        // A surround receiver is plugged in over HDMI: the device now plays AC-3 itself
        ShadowAudioTrack.addDirectPlaybackSupport(new AudioFormat.Builder().setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                .setEncoding(AudioFormat.ENCODING_AC3).setSampleRate(48000).build(), new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        // Direct playback of AC-3 is registered on the audio track shadow before the plug
        // broadcast, so the player sees a changed output capability when the broadcast arrives.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Two "Init" log lines mean the first player plus one rebuilt after the broadcast.
        long players = ShadowLog.getLogsForTag("ExoPlayerImpl").stream().filter(log -> log.msg.startsWith("Init")).count();
        assertEquals(2, players);
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        // The rebuilt player resumes near the 3 s seek, within 0.5 s.
        assertEquals(3.0, playerView.getPosition(), 0.5);
    }

    @Test
    public void thePlayerViewReportsItIsOnScreen() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        // 600 ms of looper time is enough for the view to report that it is viewable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("setViewable(true);", lastScript(activity));
    }

    @Test
    public void screenStaysOnWhilePlayingAndNotWhilePaused() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        WebView page = page(activity);
        // The provider's state reports, as the native side sends them to the page
        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"playing\");", null);
        shadowOf(Looper.getMainLooper()).idle();
        // playing sets keep-screen-on, paused clears it, and a second playing sets it again, so
        // the flag follows each state report.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"paused\");", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        page.evaluateJavascript("jwTriggerEvent(\"state\", \"player\", \"playing\");", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    @Config(shadows = PlayerAdsTest.PageScripts.class)
    public void firstNotFoundRefreshesAndTheSecondClosesThePlayer() throws Exception {
        // sent is static and shared across tests, so it is emptied first and earlier scripts do
        // not count.
        PlayerAdsTest.PageScripts.sent.clear();
        contentServer = ContentApiServer.start();
        ActivityTVPlayer activity = play("http://127.0.0.1:8765/lankanflix/streams/101/gone.m3u8");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The first 404 only shows the refreshing toast and tells the page about the error; the
        // screen stays open.
        assertEquals(activity.getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());
        assertTrue(PlayerAdsTest.PageScripts.sent.contains("jwTriggerEvent(\"error\", \"player\", \"Source error: Response code: 404\");"));
        assertFalse(activity.isFinishing());

        // The stream is loaded again; still gone, it closes the player
        waitFor(activity::isFinishing);
    }

    @Test
    public void aForbiddenStreamShowsComingSoonOnceAndOkClosesThePlayer() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        // The page's event interface is called directly, as the page's script would, with a 403
        // error and no network involved.
        RouteBinder pageEvents = (RouteBinder) shadowOf(page(activity)).getJavascriptInterface("EventRouter");
        pageEvents.onEvent("error", "{\"message\":\"Source error: Response code: 403\"}");
        // Exactly one dialog has been shown for the error.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The dialog's positive button closes the player screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationEntersFullscreenAndBackLeavesIt() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        JWPlayerView playerView = activity.findViewById(R.id.tvPlayerFragment);
        // A copy of the current configuration with only the orientation changed, passed straight
        // to the activity as a rotation would.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playerView.getFullscreen());

        // Back while in fullscreen only leaves fullscreen; the screen keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playerView.getFullscreen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePagesRateChangeReachesTheNativePlayerAndComesBack() throws IOException {
        ActivityTVPlayer activity = playPendingStream();
        SdkRouter router = (SdkRouter) shadowOf(page(activity)).getJavascriptInterface("SDKRouter");
        // The page's rate change goes to the native player, whose rate event comes back to the
        // page carrying 1.5.
        router.setPlaybackRate(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jwTriggerEvent(\"playbackRate\", \"player\", 1.5);", shadowOf(page(activity)).getLastEvaluatedJavascript());
    }
}
