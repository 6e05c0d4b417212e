/*
 * Mutable model of one playlist entry. parse builds it from the page's JSON, reading file, title,
 * image and the text tracks. toJson writes only file, title and image back. The lists start empty
 * and are returned directly, so callers fill them through the getters.
 */
package playlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.model.AdBreak;
import ads.stream.AdTracker;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import tracks.TextTrack;

/**
 * One item of the player's playlist: the stream file with its title and poster image, and what
 * the ad, DRM and captions paths read from it. toJson gives the item as the page takes it.
 */
public final class Segment {
    private String file;
    private String title;
    private String image;
    private final List<SegmentSource> sources = new ArrayList<>();
    private final List<TextTrack> tracks = new ArrayList<>();
    private final List<AdBreak> adBreaks = new ArrayList<>();
    private AdTracker adTracker;
    private MediaDrmCallback drmHandler;

    public Segment(String file) {
        this.file = file;
    }

    /**
     * Reads an item from the page's JSON: file, title, image and its side-loaded tracks.
     */
    public static Segment parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optString with a null fallback leaves file, title and image null when their key is
        // missing.
        Segment segment = new Segment(object.optString("file", null));
        segment.title = object.optString("title", null);
        segment.image = object.optString("image", null);
        JSONArray tracks = object.optJSONArray("tracks");
        // A missing tracks array skips the loop. An entry that is not an object makes
        // getJSONObject throw JSONException out of parse.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            segment.tracks.add(TextTrack.fromJson(tracks.getJSONObject(i)));
        }
        return segment;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("file", file);
        // Title and image are added only when set, so an unset one is absent from the object.
        if (title != null) object.put("title", title);
        if (image != null) object.put("image", image);
        return object;
    }

    public String getFile() {
        return file;
    }

    /**
     * Replaces file, so getFile and toJson give the new URL from then on.
     */
    public void setStreamUrl(String url) {
        this.file = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<SegmentSource> getSources() {
        return sources;
    }

    public List<TextTrack> getTracks() {
        return tracks;
    }

    public List<AdBreak> getAdBreaks() {
        return adBreaks;
    }

    /**
     * The stitched-stream ad settings of this item, or null when it has none.
     */
    public AdTracker getAdTracker() {
        return adTracker;
    }

    public MediaDrmCallback getDrmHandler() {
        return drmHandler;
    }
}
