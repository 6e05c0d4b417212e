/*
 * Checks TrackInfoReporter's two outputs. onMetadata sends event messages to the
 * MetadataBroadcaster's listeners as an EntryList, and sends ID3 frames to the sink as a JSON
 * resource. onTracksChanged sends the selected video format to the WebPlayer as JSON after the
 * player id. Each test passes null for the collaborators its path should not touch, and reads
 * private results through field.
 */
package player.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.hls.MetadataBroadcaster;
import app.model.EntryList;
import app.model.ResourceHolder;
import player.bridge.WebPlayer;
import playback.ExoPlayerPlayback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackInfoReporterTest {

    @Test
    public void emsgGoesToTheBroadcastersListenersAndId3ToTheSink() throws Exception {
        MetadataBroadcaster broadcaster = new MetadataBroadcaster();
        List<EntryList> cues = new ArrayList<>();
        // The listener only collects, so cues.get(0) below throws if the broadcaster passed
        // nothing on.
        broadcaster.listeners.add(cues::add);
        List<ResourceHolder> id3 = new ArrayList<>();
        EventMessage splice = new EventMessage("urn:scte:scte35:2013:bin", "1", 1000, 7, new byte[] {1});

        // Playback and page are null, so this passes only if onMetadata routes both entries
        // without them. One Metadata carries both kinds.
        new TrackInfoReporter(null, null, id3::add, broadcaster, "player").onMetadata(
                new Metadata(splice, new TextInformationFrame("TIT2", null, "Episode 7")));
        assertEquals(List.of(splice), field(cues.get(0), "entries"));
        // The text is the TIT2 frame's toString, made of its id, description and value, placed in
        // a JSON array under the key id3.
        assertEquals("{\"id3\":[\"TIT2: description=null: value=Episode 7\"]}", field(id3.get(0), "resource").toString());
    }

    @Test
    public void theSelectedVideoFormatIsReportedToThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultTrackSelector selector = new DefaultTrackSelector(context);
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(selector).build();
        // Two video renditions and two audio languages; no decoder here, so the player selects no audio
        Format sd = new Format.Builder().setId("sd").setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(640).setHeight(360).setPeakBitrate(800000).build();
        Format hd = sd.buildUpon().setId("hd").setWidth(1280).setHeight(720).setPeakBitrate(2500000).setFrameRate(25).build();
        Format en = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setChannelCount(2).setSampleRate(48000).setLanguage("en").build();
        TrackSelectorResult result = selector.selectTracks(new RendererCapabilities[] {
                new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT).getCapabilities(),
                new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT).getCapabilities()},
                new TrackGroupArray(new TrackGroup(sd, hd), new TrackGroup(en), new TrackGroup(en.buildUpon().setLanguage("si").build())),
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        // selectTracks only computes a result; onSelectionActivated stores its info as the
        // selector's current mapped track info.
        selector.onSelectionActivated(result.info);
        ExoPlayerPlayback playback = new ExoPlayerPlayback(exoPlayer, null, selector);
        // The assertion below expects hd, the format at index 1 of the video group.
        playback.setTrackSelection(0, 1);
        List<String> sent = new ArrayList<>();
        // A dynamic proxy implements WebPlayer and keeps only onMetadata calls, as the player id
        // and the JSON joined by a space. Returning null fits void methods, but a method with a
        // primitive return would throw NullPointerException if called.
        WebPlayer page = (WebPlayer) Proxy.newProxyInstance(WebPlayer.class.getClassLoader(), new Class<?>[] {WebPlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onMetadata")) sent.add(args[0] + " " + args[1]);
                    return null;
                });

        new TrackInfoReporter(playback, page, null, null, "player").onTracksChanged();
        // videoBitrate is 2500000 because Format.bitrate takes the peak bitrate when one is set.
        // The key order and the escaped slash in video\/avc are both part of the expected text.
        assertEquals(List.of("player {\"videoBitrate\":2500000,\"frameRate\":25,\"height\":720,\"width\":1280,"
                + "\"videoId\":\"hd\",\"videoMimeType\":\"video\\/avc\"}"), sent);
        exoPlayer.release();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
