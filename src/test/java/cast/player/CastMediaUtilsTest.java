/*
 * Checks the static parsers of CastMediaUtils on small JSON strings, with no Cast session or
 * shadows involved. The tests cover metadata fields and image, the literal "undefined" and
 * unparsable input, which tracks are kept and how they are numbered, and how a VTT URL is
 * recognised.
 */
package cast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The conversions from the page's media JSON to what the Cast receiver is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastMediaUtilsTest {

    @Test
    public void metadataCarriesTitleDescriptionAndImage() {
        MediaMetadata metadata = CastMediaUtils.parseMetadata(
                "{\"title\":\"Episode 1\",\"description\":\"Pilot\",\"image\":\"https://img.example/1.jpg\"}");
        assertEquals("Episode 1", metadata.getString(MediaMetadata.KEY_TITLE));
        // The page's description is sent as the subtitle, and its image becomes the first image.
        assertEquals("Pilot", metadata.getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("https://img.example/1.jpg", metadata.getImages().get(0).getUrl().toString());
    }

    @Test
    public void undefinedOrBadJsonGivesEmptyMetadata() {
        // A value of "undefined" is treated as absent, unparsable text gives metadata without
        // images rather than an exception, and tracks of "undefined" give null, not an empty list.
        MediaMetadata metadata = CastMediaUtils.parseMetadata("{\"title\":\"undefined\"}");
        assertNull(metadata.getString(MediaMetadata.KEY_TITLE));
        assertFalse(CastMediaUtils.parseMetadata("not json").hasImages());
        assertNull(CastMediaUtils.parseTracks("undefined"));
    }

    @Test
    public void onlyVttCaptionsAndChaptersBecomeCastTracks() {
        List<MediaTrack> tracks = CastMediaUtils.parseTracks("{\"tracks\":["
                + "{\"file\":\"https://cdn.example/en.srt\",\"label\":\"EN srt\",\"kind\":\"captions\"},"
                + "{\"file\":\"https://cdn.example/en.vtt\",\"label\":\"English\",\"kind\":\"captions\"},"
                + "{\"file\":\"https://cdn.example/ch.vtt\",\"label\":\"Chapters\",\"kind\":\"chapters\"},"
                + "{\"file\":\"https://cdn.example/th.vtt\",\"kind\":\"thumbnails\"}]}");
        // Of four entries, the SRT is dropped by its extension and the thumbnails by their kind.
        // The ids are the 1-based positions in the page's list, so the VTT captions in second
        // place get 2 and the chapters in third place get 3.
        assertEquals(2, tracks.size());
        assertEquals(2L, tracks.get(0).getId());
        assertEquals("English", tracks.get(0).getName());
        assertEquals("https://cdn.example/en.vtt", tracks.get(0).getContentId());
        assertEquals(MediaTrack.SUBTYPE_CAPTIONS, tracks.get(0).getSubtype());
        assertEquals(3L, tracks.get(1).getId());
        assertEquals(MediaTrack.SUBTYPE_CHAPTERS, tracks.get(1).getSubtype());
    }

    @Test
    public void vttIsReadFromTheLastPathSegment() {
        // The extension check ignores case and the query string.
        assertTrue(CastMediaUtils.isVttUrl("https://cdn.example/subs/en.VTT?x=1"));
        // ".vtt" in an earlier path segment does not count.
        assertFalse(CastMediaUtils.isVttUrl("https://cdn.example/subs.vtt/en.srt"));
    }
}
