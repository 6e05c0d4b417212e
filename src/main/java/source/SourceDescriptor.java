/*
 * Parses one item's JSON into its poster image, text tracks and stream headers without ever
 * throwing on bad input: null or unparseable text is read as an empty object, so every field keeps
 * its empty default.
 */
package source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tracks.TextTrack;

/**
 * The item a provider loads, read from the page's item JSON: its poster image and the request
 * headers for its stream.
 */
public final class SourceDescriptor {
    public final String image;
    public final Map<String, String> headers = new HashMap<>();
    public final List<TextTrack> tracks = new ArrayList<>();

    public SourceDescriptor(String itemJson) {
        JSONObject item = itemJson == null ? new JSONObject() : parse(itemJson);
        // Null, not an empty string, when the item has no "image".
        this.image = item.optString("image", null);
        JSONArray tracks = item.optJSONArray("tracks");
        // A missing "tracks" array leaves the list empty; entries keep their JSON order.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            this.tracks.add(TextTrack.fromJson(tracks.optJSONObject(i)));
        }
        JSONObject headers = item.optJSONObject("headers");
        if (headers != null) {
            for (java.util.Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are stored as strings, so {"X-Id": 5} gives "X-Id" mapped to "5".
                this.headers.put(key, headers.optString(key));
            }
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}
