/*
 * Checks that the player view reads each kind of url with the matching source. A local HTTP server
 * answers every request with the same bare SmoothStreaming root, and each error message shows
 * which format reader rejected it.
 */
package player.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import config.PlayerConfig;
import playlist.Segment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControllerTest {

    @Test
    public void eachStreamTypeIsReadByTheSourceOfItsType() throws Exception {
        // Answers every request with a bare SmoothStreaming root, a stream of no type
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 above takes any free port. The 23 here is the body's exact byte count, so
        // changing the body means changing this length too.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 23);
            exchange.getResponseBody().write("<SmoothStreamingMedia/>".getBytes());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Each expected text names what that reader looked for: the #EXTM3U header for HLS, a
            // DASH media presentation description, the SmoothStreaming MajorVersion field, and an
            // extractor for the progressive .mp4.
            assertTrue(errorFor(base + "/live/index.m3u8").contains("#EXTM3U"));
            assertTrue(errorFor(base + "/vod/stream.mpd").contains("media presentation description"));
            assertTrue(errorFor(base + "/vod/stream.ism/Manifest").contains("MajorVersion"));
            assertTrue(errorFor(base + "/clip.mp4").contains("None of the available extractors"));
            // Read from the app's assets, which hold no clip
            assertTrue(errorFor("asset:///clip.mp4").contains("FileNotFoundException: clip.mp4"));
        } finally {
            server.stop(0);
        }
    }

    /** The error the player view reports for a playlist of the url alone. */
    private static String errorFor(String url) throws InterruptedException {
        JWPlayerView view = new JWPlayerView(RuntimeEnvironment.getApplication());
        List<String> errors = new ArrayList<>();
        view.addOnErrorListener(error -> errors.add(error.getMessage()));
        view.setup(new PlayerConfig.Builder().playlist(Collections.singletonList(new Segment(url))).build());
        view.play();
        // Up to 300 rounds, each running main-looper tasks due within 50 ms and sleeping 50 ms so
        // loader threads can progress. If no error ever arrives, errors.get(0) throws and the test
        // fails.
        for (int i = 0; i < 300 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        view.onDestroy();
        return errors.get(0);
    }
}
