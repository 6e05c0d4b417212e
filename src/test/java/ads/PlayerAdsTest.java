/*
 * Runs the player view and the player screen under Robolectric against local servers, then drives
 * IMA's side by hand: the controller's private listener and request are read by reflection, and
 * managers, events and stream managers are dynamic proxies. Every script the native code sends the
 * page is kept by the PageScripts shadow, so most checks are substring searches over those
 * scripts. Time moves only through idle, which steps the main looper's clock and briefly sleeps so
 * loader threads can post back; a test that waits too little sees stale state.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.obrivia.communityconnect.R;
import com.obrivia.communityconnect.objects.lankanflix.AdTag;
import com.obrivia.communityconnect.ui.ActivityTVPlayer;
import com.obrivia.communityconnect.utils.GlobalContext;
import com.sun.net.httpserver.HttpServer;

import contentapi.ContentApiServer;

import ads.ima.AdUtils;
import ads.ima.ImaAdsController;
import ads.ima.ImaStreamScheduler;
import ads.model.AdBreak;
import ads.model.AdSource;
import ads.model.ImaAdSource;
import ads.model.Vmap;
import ads.stream.AdTracker;
import app.media.Owner;
import config.PlayerConfig;
import player.ads.AdsVideoPlayer;
import player.ads.ProviderType;
import player.bridge.PlayerInstance;
import playlist.Segment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Ads on the player: the player screen's ad tags, IMA breaks at their offsets and stitched-stream
 * ads. IMA's web runtime and the ad servers can't be had, so where IMA would answer a request the
 * ad server leaves unanswered, its error answer is handed to the listener the code gave IMA.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerAdsTest.PageScripts.class)
public class PlayerAdsTest {
    /** Keeps every script the native side sends the page. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static, so the shadow and the tests see one list; it outlives a test, hence the clear in
         * startServers and in the VMAP loop.
         */
        public static final List<String> sent = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Kept, then passed on to the normal shadow so the WebView's behaviour is unchanged.
            sent.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** An 8 s HLS item whose segments never arrive, so content waits at 0 s. */
    private HttpServer streams;
    /** Takes connections and never answers (the player screen's https stream). */
    private ServerSocket silent;

    @Before
    public void startServers() throws Exception {
        PageScripts.sent.clear();
        // Port 0 takes any free loopback port; since accept is never called, connections wait in
        // the backlog of 50 and requests to it never get an answer.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        streams = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only playlist paths are answered; a segment request gets no response headers and is
        // never closed, so it hangs and content stays at 0 s. The playlist is two 4 s segments
        // with an end tag, an 8 s on-demand item.
        streams.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".m3u8")) {
                byte[] playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes();
                exchange.sendResponseHeaders(200, playlist.length);
                exchange.getResponseBody().write(playlist);
                exchange.close();
            }
        });
        streams.start();
    }

    @After
    public void stopServers() throws Exception {
        // Stopped with no delay, so hung segment exchanges do not hold the test up.
        streams.stop(0);
        silent.close();
    }

    private String contentUrl() {
        // The handler looks only at the .m3u8 ending, so the rest of the path changes nothing.
        return "http://127.0.0.1:" + streams.getAddress().getPort() + "/7/index.m3u8";
    }

    /**
     * Each step moves the main looper's clock 500 ms and sleeps 100 ms of real time so background
     * threads can post their results; idle(6) is 3 s of player time but only 0.6 s of wall time.
     */
    private static void idle(int halfSeconds) throws InterruptedException {
        for (int i = 0; i < halfSeconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }

    private static boolean sent(String part) {
        return timesSent(part) > 0;
    }

    private static long timesSent(String part) {
        // Counts scripts that contain the fragment anywhere, so one script holding it twice counts
        // once.
        return PageScripts.sent.stream().filter(script -> script.contains(part)).count();
    }

    /**
     * Returns the first WebView among the view's direct children, scanning from index 0.
     */
    private static WebView page(JWPlayerView view) {
        for (int i = 0; ; i++) {
            if (view.getChildAt(i) instanceof WebView) return (WebView) view.getChildAt(i);
        }
    }

    private static PlayerInstance instance(JWPlayerView view) throws ReflectiveOperationException {
        // The view's player instance is private, so it is read by reflection; the field name must
        // match exactly.
        Field field = JWPlayerView.class.getDeclaredField("playerInstance");
        field.setAccessible(true);
        return (PlayerInstance) field.get(view);
    }

    private static AdsVideoPlayer provider(JWPlayerView view) throws ReflectiveOperationException {
        // The content provider is fetched by type and cast, giving access to its ads, adsManager
        // and player fields.
        return (AdsVideoPlayer) instance(view).getProvider(ProviderType.PLAYER_PROVIDER);
    }

    /** The player screen playing an episode with the given ad tags (JSON, as the content API sends them). */
    private JWPlayerView playEpisode(String adTags) throws InterruptedException {
        // These extras are what the player screen reads; its stream URL points at the silent
        // socket, so the screen's own stream never loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTVPlayer.class);
        intent.putExtra("title", "Episode 7");
        intent.putExtra("streamingUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/streams/7/index.m3u8");
        intent.putExtra("episodeType", "VOD");
        intent.putExtra("videoAspectRatio", String.valueOf(16.0 / 9));
        // Gson parses the loose JSON, unquoted names included, into AdTag objects, which go in as
        // a Parcelable list.
        intent.putParcelableArrayListExtra("adTags", new ArrayList<>(Arrays.asList(new Gson().fromJson(adTags, AdTag[].class))));
        // setup() takes the activity through create, start and resume; the wait lets the screen
        // build its player.
        ActivityTVPlayer activity = Robolectric.buildActivity(ActivityTVPlayer.class, intent).setup().get();
        idle(2);
        return activity.findViewById(R.id.tvPlayerFragment);
    }

    /** The player view set up by its public call with the 8 s item and the given advertising. */
    private JWPlayerView player(AdSource advertising) throws InterruptedException {
        return player(contentUrl(), advertising);
    }

    private JWPlayerView player(String url, AdSource advertising) throws InterruptedException {
        // A bare activity hosts the view, so only the player's own setup runs, with a one-item
        // playlist and the given advertising.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JWPlayerView view = new JWPlayerView(host);
        host.setContentView(view);
        view.setup(new PlayerConfig.Builder().playlist(Collections.singletonList(new Segment(url)))
                .advertising(advertising).build());
        idle(6);
        return view;
    }

    /** IMA's answer when the ad server does not answer its request. */
    private static AdErrorEvent noAnswer() {
        // A load error with IMA's VAST load timeout code and no user request context.
        AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "No answer from the ad server");
        return new AdErrorEvent() {
            public AdError getError() {
                return error;
            }

            public Object getUserRequestContext() {
                return null;
            }
        };
    }

    private static AdErrorEvent.AdErrorListener listenerGivenToIma(ImaAdsController ads) throws ReflectiveOperationException {
        // Reads the private listener the controller registered with IMA, so errors take the same
        // path IMA's would.
        Field field = ImaAdsController.class.getDeclaredField("adErrorListener");
        field.setAccessible(true);
        return (AdErrorEvent.AdErrorListener) field.get(ads);
    }

    @Test
    public void imaFirstTagSendsEveryTagThroughIma() throws Exception {
        // IMA comes first, so all four tags, VAST, SPOTX and INMOBI included, become IMA breaks.
        JWPlayerView view = playEpisode("[{type:IMA,tagUrl:Unit_A,offset:'00:00:10',maxPods:2,podDuration:60000},"
                + "{type:VAST,url:'https://ads.example/vast.xml',offset:'50%'},{type:SPOTX,channelId:c1,offset:'00:01:00'},{type:INMOBI,offset:'00:02:00'}]");
        List<AdBreak> breaks = instance(view).getConfig().getAdSource().getAdBreaks();
        assertEquals(4, breaks.size());
        // A VOD episode gets the on-demand request
        assertTrue(breaks.get(0).getTag(), breaks.get(0).getTag().startsWith("https://pubads.g.doubleclick.net/gampad/ads?")
                && breaks.get(0).getTag().contains("/Unit_A&") && breaks.get(0).getTag().contains("&pmxd=60000&pmad=2&pod=1&"));
        // The pod number follows the break's place in the list: the first break carries pod=1, the
        // fourth pod=4.
        assertTrue(breaks.get(3).getTag(), breaks.get(3).getTag().contains("&pod=4&"));
        // The offset "00:00:10" is written back with milliseconds as "00:00:10:000".
        assertEquals("00:00:10:000", breaks.get(0).getOffset());
        // The episode title reaches the breaks' custom parameters as videotitle, checked here on
        // the SPOTX tag's break.
        assertEquals("Episode 7", breaks.get(2).getCustomParams().get("videotitle"));
        // The player view's ads setup built the IMA controller with the offset schedule
        assertTrue(provider(view).ads.adSchedule instanceof ImaStreamScheduler);
    }

    @Test
    public void otherFirstTagGivesVastBreaksWithSpotXAndInMobiUrlsFromTheDevice() throws Exception {
        ((GlobalContext) RuntimeEnvironment.getApplication()).saveDeviceIds("ifa-9", "0");
        // The last VAST tag has an empty url and does not become a break, so four tags give three.
        JWPlayerView view = playEpisode("[{type:SPOTX,channelId:c1,offset:pre,maxPods:3,podDuration:90,skipDelay:30},"
                + "{type:INMOBI,offset:'50%'},{type:VAST,url:'https://ads.example/vast.xml',offset:post},{type:VAST,url:'',offset:'10'}]");
        AdSource advertising = instance(view).getConfig().getAdSource();
        // The first tag is not IMA, so the whole schedule is owned by VAST.
        assertEquals(Owner.VAST, advertising.getOwner());
        List<AdBreak> breaks = advertising.getAdBreaks();
        assertEquals(3, breaks.size());
        assertTrue(breaks.get(0).getTag(), breaks.get(0).getTag().startsWith("https://search.spotxchange.com/vast/3.0/c1?")
                && breaks.get(0).getTag().contains("&device[ifa]=ifa-9&pod[size]=3&"));
        assertTrue(breaks.get(1).getTag(), breaks.get(1).getTag().startsWith("https://vast.w.inmobi.com/showad?"));
        assertEquals("post", breaks.get(2).getOffset());
        // VAST breaks are the page's to play: no native ads controller; the page's setup carries the schedule
        assertNull(provider(view).ads);
        assertNull(provider(view).adsManager);
        // Read from the tag ChromeClient logs the page's console under: one line per break, in
        // break order.
        List<ShadowLog.LogItem> schedule = ShadowLog.getLogsForTag("PlayerPage");
        assertEquals(3, schedule.size());
        assertTrue(schedule.get(0).msg, schedule.get(0).msg.startsWith("vast break at pre: https://search.spotxchange.com/vast/3.0/c1?"));
        assertEquals("vast break at post: https://ads.example/vast.xml", schedule.get(2).msg);
    }

    @Test
    public void imaBreaksFollowTheirOffsetsAndContentPlaysWhenTheAdServerDoesNotAnswer() throws Exception {
        // Four IMA breaks on the 8 s item: before it, halfway, at 6.5 s and after it.
        JWPlayerView view = player(new ImaAdSource(Arrays.asList(new AdBreak("pre", Owner.IMA, "https://ads.example/pre"),
                new AdBreak("50%", Owner.IMA, "https://ads.example/mid"), new AdBreak("00:00:06.500", Owner.IMA, "https://ads.example/mid2"),
                new AdBreak("post", Owner.IMA, "https://ads.example/post")), null));
        AdsVideoPlayer content = provider(view);
        view.play();
        idle(2);
        // The preroll is requested and the content waits for it
        AdsLoader prerollLoader = content.ads.adsLoader;
        assertNotNull(prerollLoader);
        // No content player exists yet; it is made only once the preroll is done with.
        assertNull(content.player);

        // The preroll's request fails as if the server never answered.
        listenerGivenToIma(content.ads).onAdError(noAnswer());
        idle(8);
        // The page hears an adError for the preroll's tag, with slashes escaped as the JSON writer
        // emits them, and content then plays.
        assertTrue(sent("trigger(\"adError\", {\"tag\":\"https:\\/\\/ads.example\\/pre\""));
        assertTrue(content.player.getPlayWhenReady());
        // Cue markers at 50% of the 8 s item and at 6.5 s
        assertTrue(sent("setCues([{\"begin\":4,\"text\":\"Advertisement\"},{\"begin\":7,\"text\":\"Advertisement\"}])"));

        // At the content's end the postroll is requested before the item completes
        content.onPlayerStateChanged(true, 4);
        assertNotSame(prerollLoader, content.ads.adsLoader);
        assertNull(content.player);
        assertFalse(sent("\"complete\""));
        // The postroll plays: the item completes once and its content is not played again
        playBreak(content.ads);
        idle(2);
        // Counted rather than just found, so a second complete would fail the test.
        assertEquals(1, timesSent("\"state\", \"player\", \"complete\""));
        assertNull(content.player);
    }

    /** IMA's loaded manager for a break, given to the controller; the names of the calls made on it go to calls. */
    private static List<AdEvent.AdEventListener> loadManager(ImaAdsController ads, List<String> calls) {
        // The proxy answers every AdsManager call: it records the call's name, keeps each added
        // event listener so events can be fired at it, returns an empty list for getAdCuePoints
        // and null for everything else.
        List<AdEvent.AdEventListener> listeners = new ArrayList<>();
        AdsManager manager = (AdsManager) Proxy.newProxyInstance(PlayerAdsTest.class.getClassLoader(), new Class<?>[] {AdsManager.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("addAdEventListener")) listeners.add((AdEvent.AdEventListener) args[0]);
                    return method.getName().equals("getAdCuePoints") ? new ArrayList<Float>() : null;
                });
        // The loaded event's proxy returns the manager whatever is asked of it, so getAdsManager
        // yields it.
        ads.onAdsManagerLoaded((AdsManagerLoadedEvent) Proxy.newProxyInstance(PlayerAdsTest.class.getClassLoader(),
                new Class<?>[] {AdsManagerLoadedEvent.class}, (proxy, method, args) -> manager));
        return listeners;
    }

    /** IMA's answer for a break that plays: its loaded manager pauses the content, resumes it and completes. */
    private static void playBreak(ImaAdsController ads) {
        List<AdEvent.AdEventListener> listeners = loadManager(ads, new ArrayList<>());
        // The order a played break gives: pause the content, resume it, then all ads done.
        for (AdEvent.AdEventType type : new AdEvent.AdEventType[] {AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED,
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.ALL_ADS_COMPLETED}) {
            // A copy is iterated so a listener that removes itself does not break the loop.
            for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) listener.onAdEvent(adEvent(type));
        }
    }

    private static AdEvent adEvent(AdEvent.AdEventType type) {
        // An event that carries only a type; ad and ad data are null, so the code under test must
        // not need them.
        return new AdEvent() {
            public AdEventType getType() {
                return type;
            }

            public com.google.ads.interactivemedia.v3.api.Ad getAd() {
                return null;
            }

            public Map<String, String> getAdData() {
                return null;
            }
        };
    }

    /** The tag of the ad request IMA was last given. */
    private static String requestedTag(ImaAdsController ads) throws ReflectiveOperationException {
        // The controller's private last request; its tag URL is what the test compares.
        Field field = ImaAdsController.class.getDeclaredField("adsRequest");
        field.setAccessible(true);
        return ((AdsRequest) field.get(ads)).getAdTagUrl();
    }

    @Test
    public void everyImaBreakIsRequestedOnceAtItsOffsetAndContentResumesWhereItCutIn() throws Exception {
        // Started for the fixed-port stream URL below and stopped in finally, even when an
        // assertion fails.
        ContentApiServer server = ContentApiServer.start();
        try {
            // Break tags are bare names, so requestedTag returns exactly "pre", "3s", "half" and
            // "post".
            JWPlayerView view = player("http://127.0.0.1:8765/lankanflix/streams/101/index.m3u8",
                    new ImaAdSource(Arrays.asList(new AdBreak("pre", Owner.IMA, "pre"), new AdBreak("00:00:03", Owner.IMA, "3s"),
                            new AdBreak("50%", Owner.IMA, "half"), new AdBreak("post", Owner.IMA, "post")), null));
            AdsVideoPlayer content = provider(view);
            view.play();
            idle(2);
            List<String> requested = new ArrayList<>();
            // Lowest content positions in ms after each of the first three breaks; the postroll
            // has none.
            long[] breakAt = {0, 3000, 4000};
            List<String> failedManagerCalls = new ArrayList<>();
            // Breaks 0 and 2 play while 1 and 3 fail; the loop leaves at the postroll since no
            // content follows it.
            for (int i = 0; i < 4; i++) {
                AdsLoader loader = content.ads.adsLoader;
                requested.add(requestedTag(content.ads));
                // Breaks that play and breaks IMA answers with an error take turns; the 3 s break's manager loads first
                if (i == 1) loadManager(content.ads, failedManagerCalls);
                if (i % 2 == 0) playBreak(content.ads);
                else listenerGivenToIma(content.ads).onAdError(noAnswer());
                if (i == 3) break;
                // Up to 400 steps, 200 s of looper time, for content to exist and be set to play.
                for (int wait = 0; wait < 400 && (content.player == null || !content.player.getPlayWhenReady()); wait++) idle(1);
                // Content goes on where the break cut in
                assertTrue(content.player.getCurrentPosition() + " after " + requested, content.player.getCurrentPosition() >= breakAt[i]);
                // Waits until the controller holds a new loader, the sign that the next break was
                // requested.
                for (int wait = 0; wait < 400 && content.ads.adsLoader == loader; wait++) idle(1);
            }
            idle(2);
            // Each tag is requested exactly once, in schedule order.
            assertEquals(Arrays.asList("pre", "3s", "half", "post"), requested);
            assertEquals(1, timesSent("\"state\", \"player\", \"complete\""));
            // The next break's manager took the failed one's place: it was let go, its listeners first
            assertTrue(failedManagerCalls.containsAll(Arrays.asList("removeAdEventListener", "removeAdErrorListener", "destroy")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void vmapContentEndCompletesUnlessAPostrollIsPending() throws Exception {
        // Both cases run on fresh players; sent scripts are cleared first so the complete check
        // sees only this round's scripts.
        for (boolean postroll : new boolean[] {false, true}) {
            PageScripts.sent.clear();
            AdsVideoPlayer content = provider(player(new Vmap("https://ads.example/vmap.xml")));
            // The item's VMAP is requested; IMA's loaded manager gives its cue points (0 pre, -1 post)
            assertNotNull(content.ads.adsLoader);
            // Cue points are set directly, as IMA's loaded manager would set them; wrapping in an
            // ArrayList gives a mutable list.
            content.ads.adSchedule.setCuePoints(new ArrayList<>(postroll ? Arrays.asList(0f, 15f, -1f) : Arrays.asList(0f, 15f)));
            // Of 0, 15 and -1 only 15 becomes a cue; the pre- and postroll stay off the timeline.
            assertTrue(sent("setCues([{\"begin\":15,\"text\":\"Advertisement\"}])"));
            content.onPlayerStateChanged(true, 4);
            // IMA plays a pending postroll and completes the item after it
            assertEquals(!postroll, sent("\"state\", \"player\", \"complete\""));
        }
    }

    @Test
    public void freeWheelAdvertisingHandsTheContentLifecycleToItsController() throws Exception {
        ShadowLog.clear();
        // An FW-owned source with no breaks.
        AdsVideoPlayer content = provider(player(new AdSource(Owner.FW, new ArrayList<>())));
        content.play();
        idle(2);
        // With no FreeWheel ad to play, the content plays
        assertTrue(content.player.getPlayWhenReady());
        // The controller logs under FwController; its first line shows it was told to play the
        // content.
        assertEquals("contentPlay", ShadowLog.getLogsForTag("FwController").get(0).msg);
    }

    @Test
    public void stitchedStreamIsRequestedAndThePlainUrlPlaysOnError() throws Exception {
        // A stitched-stream source for an HLS stream with the given ids.
        JWPlayerView view = player(new AdTracker("cms-1", "video-1", "api-key", AdTracker.Format.HLS, null));
        AdsVideoPlayer content = provider(view);
        view.play();
        idle(2);
        // The VOD stream is requested; play waits for its URL
        assertTrue(content.adRequested && content.playAfterLoad);
        assertNull(content.player);

        // The stream's ID3 and emsg texts reach the callbacks IMA adds to the stream player
        List<Object> texts = new ArrayList<>();
        // The proxy callback keeps the first argument of each onUserTextReceived call and ignores
        // every other call.
        content.adsManager.videoStreamPlayer.addCallback((VideoStreamPlayer.VideoStreamPlayerCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VideoStreamPlayer.VideoStreamPlayerCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onUserTextReceived")) texts.add(args[0]);
                    return null;
                }));
        // One ID3 TXXX frame holding "google_1" and one emsg message whose data is "google_2";
        // both must come out as text, in that order.
        content.adsManager.videoStreamPlayer.onMetadata(new Metadata(new TextInformationFrame("TXXX", null, "google_1"),
                new EventMessage("urn:google:dai:2018", "", 0, 0, "google_2".getBytes())));
        assertEquals(Arrays.asList("google_1", "google_2"), texts);

        // On the stream request's error the ad flag clears, the item's plain URL becomes the
        // content URL and playback starts.
        content.adsManager.onAdError(noAnswer());
        idle(2);
        assertFalse(content.adRequested);
        assertEquals(contentUrl(), content.contentUrl);
        assertTrue(content.player.getPlayWhenReady());
    }

    /**
     * IMA's stream manager as the ad service's answer gives it (IMA's web runtime can't run here):
     * init loads the stitched stream into the stream player and reports its one break, 2-4 s,
     * which counts as played once its events have run.
     */
    private static final class StitchedStream implements InvocationHandler, CuePoint {
        /**
         * Event listeners the code adds through addAdEventListener; this same object is also the
         * stream's only cue point.
         */
        final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
        final VideoStreamPlayer player;
        /**
         * False until playBreak, which sets it between the break's start and end events.
         */
        boolean played;

        StitchedStream(VideoStreamPlayer player) {
            this.player = player;
        }

        /**
         * Dispatches by method name; calls not listed return null.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "init":
                    // Loads the stream into the player the code gave IMA, then reports cue points
                    // so the page can mark the break.
                    player.loadUrl("http://127.0.0.1:8765/lankanflix/streams/101/index.m3u8", Collections.emptyList());
                    fire(AdEvent.AdEventType.CUEPOINTS_CHANGED);
                    return null;
                case "addAdEventListener":
                    return listeners.add((AdEvent.AdEventListener) args[0]);
                case "getCuePoints":
                    return Collections.singletonList(this);
                case "getPreviousCuePointForStreamTime":
                    // The break counts as previous for any time at or after its 2 s start, played
                    // or not; e.g. 6 s finds it, 1.5 s finds none.
                    return (double) args[0] >= getStartTime() ? this : null;
                default:
                    return null;
            }
        }

        /**
         * played turns true between start and end, so listeners see an unplayed break on the start
         * event and a played one on the end event.
         */
        void playBreak() {
            fire(AdEvent.AdEventType.AD_BREAK_STARTED);
            played = true;
            fire(AdEvent.AdEventType.AD_BREAK_ENDED);
        }

        void fire(AdEvent.AdEventType type) {
            AdEvent event = adEvent(type);
            // A copy is iterated so listeners may add or remove listeners while an event is
            // delivered.
            for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) listener.onAdEvent(event);
        }

        public double getStartTime() {
            return 2;
        }

        public double getEndTime() {
            return 4;
        }

        public boolean isPlayed() {
            return played;
        }
    }

    /** Whether the stream plays from the given second, at most two seconds on. */
    private static boolean playsFrom(AdsVideoPlayer content, long second) {
        long at = content.player.getCurrentPosition();
        // The window is [second, second + 2) in ms: for 2 that is 2000 up to but not including
        // 4000.
        return at >= second * 1000 && at < (second + 2) * 1000;
    }

    @Test
    public void stitchedStreamCuesReachThePageAndASeekPastAnUnplayedBreakPlaysItFirst() throws Exception {
        // Started for the fixed-port stream URL that init loads, and stopped in finally.
        ContentApiServer stitcher = ContentApiServer.start();
        try {
            JWPlayerView view = player(new AdTracker("cms-1", "video-1", "api-key", AdTracker.Format.HLS, null));
            AdsVideoPlayer content = provider(view);
            view.play();
            idle(2);
            // The ad service answers the stream request: IMA hands its stream manager to the listener given it
            StitchedStream stream = new StitchedStream(content.adsManager.videoStreamPlayer);
            StreamManager manager = (StreamManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {StreamManager.class}, stream);
            // Handing the loaded event to the code's listener makes it take this manager as IMA
            // would.
            content.adsManager.onAdsManagerLoaded((AdsManagerLoadedEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {AdsManagerLoadedEvent.class}, (proxy, method, args) -> manager));
            // Enough looper time for init to load the stream and for the cue to reach the page.
            idle(6);
            // The cue's begin is the break's 2 s start.
            assertTrue(sent("setCues([{\"begin\":2,\"text\":\"Advertisement\"}])"));
            assertTrue(content.player.getPlayWhenReady());

            // A seek to 6 s is snapped back to the unplayed break at 2 s
            view.seek(6);
            idle(3);
            // The page hears seek(2.0), and the stream then plays within 2 s of the break's start.
            assertTrue(sent("seek(2.0)"));
            assertTrue(playsFrom(content, 2));
            // The break plays; its end (the page's adBreakEnd) takes the player on to 6 s
            stream.playBreak();
            // Playing the break sends the page adBreakEnd at once, before any idle.
            assertTrue(sent("trigger(\"adBreakEnd\""));
            idle(3);
            assertTrue(playsFrom(content, 6));
            // Once the player is back at 6 s, the snapback time is cleared to -1.
            assertEquals(-1, content.adsManager.snapbackTime);
        } finally {
            stitcher.stop();
        }
    }

    @Test
    public void matchesAdBreakReadsTheAdvertisingOwnerThenTheFirstItemWithBreaks() {
        // The first item has no breaks, so the FW owner can only come from the second item's
        // break.
        Segment withBreaks = new Segment("b.m3u8");
        withBreaks.getAdBreaks().add(new AdBreak("pre", Owner.FW, "t"));
        PlayerConfig config = new PlayerConfig.Builder().playlist(Arrays.asList(new Segment("a.m3u8"), withBreaks))
                .advertising(new AdSource(Owner.VAST, null)).build();
        // VAST matches through the advertising's own owner; IMA matches neither the advertising
        // nor any item.
        assertTrue(AdUtils.matchesAdBreak(config, Owner.VAST));
        assertTrue(AdUtils.matchesAdBreak(config, Owner.FW));
        assertFalse(AdUtils.matchesAdBreak(config, Owner.IMA));
    }
}
