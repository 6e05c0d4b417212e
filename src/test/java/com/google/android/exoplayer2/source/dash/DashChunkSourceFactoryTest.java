package com.google.android.exoplayer2.source.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashChunkSourceFactoryTest {
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
            + " mediaPresentationDuration=\"PT10S\" minBufferTime=\"PT2S\"><Period><AdaptationSet mimeType=\"video/mp4\">"
            + "<Representation id=\"v1\" bandwidth=\"500000\" codecs=\"avc1.42c01e\" width=\"640\" height=\"360\">"
            + "<BaseURL>http://example.test/v1.mp4</BaseURL><SegmentBase indexRange=\"50-99\"><Initialization range=\"0-49\"/>"
            + "</SegmentBase></Representation></AdaptationSet></Period></MPD>";

    @Test
    public void buildsAChunkSourceThatLoadsTheRepresentationFirst() throws Exception {
        DashManifest manifest = new DashManifestParser()
                .parse(Uri.parse("http://example.test/a.mpd"), new ByteArrayInputStream(MPD.getBytes("UTF-8")));
        Format format = manifest.getPeriod(0).adaptationSets.get(0).representations.get(0).format;
        a_2.a_3 factory = new DefaultDashChunkSource.Factory(
                new DefaultDataSourceFactory(RuntimeEnvironment.getApplication()))::createDashChunkSource;

        DashChunkSource source = factory.createDashChunkSource(new LoaderErrorThrower.Dummy(), manifest, 0,
                new int[] {0}, new FixedTrackSelection(new TrackGroup(format), 0), C.TRACK_TYPE_VIDEO, 0, false,
                Collections.emptyList(), null, null);
        ChunkHolder holder = new ChunkHolder();
        source.getNextChunk(0, 0, Collections.emptyList(), holder);

        assertTrue(holder.chunk instanceof InitializationChunk);
        assertEquals("http://example.test/v1.mp4", holder.chunk.dataSpec.uri.toString());
        assertEquals(0, holder.chunk.dataSpec.position);
    }
}
