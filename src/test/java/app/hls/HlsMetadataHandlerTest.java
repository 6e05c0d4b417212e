/*
 * Feeds a parsed HLS media playlist to HlsMetadataHandler and captures the PlayerMessages it
 * schedules on a real player. It then drives handleMessage, onSeeked and a null manifest. Delivery
 * of a timed payload reaches listeners once, is allowed again only after a seek, and pending
 * messages are cancelled when the manifest goes away.
 */
package app.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.HeadersDurationRange;
import app.model.TimedPayload;
import eventbus.EventBus;
import events.SeekEvent;
import playback.ExoPlayerPlayback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HlsMetadataHandlerTest {
    /**
     * Three 10-second segments. The first program date sits at 0 s, the date range starts 15 s
     * after it, and the second program date is at 20 s, where s2 begins after s0 and s1.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXT-X-PROGRAM-DATE-TIME:2020-01-01T00:00:00.000Z\n#EXTINF:10.0,\ns0.ts\n"
            + "#EXT-X-DATERANGE:ID=\"ad1\",START-DATE=\"2020-01-01T00:00:15.000Z\",DURATION=5.0\n#EXTINF:10.0,\ns1.ts\n"
            + "#EXT-X-PROGRAM-DATE-TIME:2020-01-01T00:00:20.000Z\n#EXTINF:10.0,\ns2.ts\n#EXT-X-ENDLIST\n";

    @Test
    public void schedulesTagsAtTheirPositionsAndDeliversEachOnceUntilASeek() throws Exception {
        List<PlayerMessage> scheduled = new ArrayList<>();
        // Overriding createMessage records every message the handler schedules while still
        // creating real ones.
        SimpleExoPlayer player = new SimpleExoPlayer(new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication())) {
            @Override
            public PlayerMessage createMessage(PlayerMessage.Target target) {
                PlayerMessage message = super.createMessage(target);
                scheduled.add(message);
                return message;
            }
        };
        HlsMetadataHandler handler = new HlsMetadataHandler(new EventBus<>(SeekEvent.class));
        // The handler schedules on whatever playback is assigned here, so it must be set before
        // the timeline changes.
        handler.playback = new ExoPlayerPlayback(player, null, null);
        List<TimedPayload> heard = new ArrayList<>();
        handler.listeners.add(heard::add);

        handler.onTimelineChanged(Timeline.EMPTY, manifest(PLAYLIST));

        // Two program-date-time tags and one date range give three messages at 0, 15000 and 20000
        // ms.
        assertEquals(3, scheduled.size());
        assertEquals(0L, scheduled.get(0).getPositionMs());
        assertEquals(15000L, scheduled.get(1).getPositionMs());
        assertEquals(20000L, scheduled.get(2).getPositionMs());
        assertTrue(scheduled.get(1).getPayload() instanceof HeadersDurationRange);

        Object range = scheduled.get(1).getPayload();
        handler.handleMessage(0, range);
        // The repeated delivery of the same range is dropped, so the listener hears it once.
        handler.handleMessage(0, range);
        assertEquals(1, heard.size());
        // A seek clears what was delivered, so the same range reaches the listener a second time.
        handler.onSeeked(null);
        handler.handleMessage(0, range);
        assertEquals(2, heard.size());

        // A null manifest cancels the messages scheduled from the previous one.
        handler.onTimelineChanged(Timeline.EMPTY, null);
        assertTrue(scheduled.get(0).isCanceled());
        player.release();
    }

    /**
     * Parses the text as a media playlist and builds an HlsManifest with no master playlist.
     * setAccessible lets the test call the declared constructor from outside its package.
     */
    private static HlsManifest manifest(String text) throws Exception {
        HlsMediaPlaylist playlist = (HlsMediaPlaylist) new HlsPlaylistParser()
                .parse(Uri.parse("http://example.test/live.m3u8"), new ByteArrayInputStream(text.getBytes("UTF-8")));
        Constructor<HlsManifest> constructor =
                HlsManifest.class.getDeclaredConstructor(HlsMasterPlaylist.class, HlsMediaPlaylist.class);
        constructor.setAccessible(true);
        return constructor.newInstance(null, playlist);
    }
}
