/*
 * An immutable text track; fromJson reads it from an item's JSON and TrackUtils writes it back in
 * the same "file", "label", "kind" shape.
 */
package tracks;

import org.json.JSONObject;

/**
 * A side-loaded text track of a playlist item: its file URL, label and kind.
 */
public final class TextTrack {
    private final String url;
    private final String label;
    private final TrackType type;

    public TextTrack(String url, String label, TrackType type) {
        this.url = url;
        this.label = label;
        this.type = type;
    }

    /**
     * Reads one entry of an item's "tracks" array: file, label, kind.
     */
    public static TextTrack fromJson(JSONObject object) {
        // The object must not be null; a missing file or label gives null, and the kind goes
        // through TrackType.fromKind, so a missing kind means CAPTIONS.
        return new TextTrack(object.optString("file", null), object.optString("label", null),
                TrackType.fromKind(object.optString("kind", null)));
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public TrackType getType() {
        return type;
    }
}
