/*
 * Writes each track as {"file", "label", "kind"} with the kind lowercased, e.g. CHAPTERS becomes
 * "chapters", the form TrackType.fromKind reads back.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import tracks.TextTrack;

/**
 * Writes an item's text tracks as the page's JSON.
 */
public final class TrackUtils {
    private TrackUtils() {
    }

    public static String toJson(List<TextTrack> tracks) {
        JSONArray list = new JSONArray();
        try {
            for (TextTrack track : tracks) {
                JSONObject entry = new JSONObject();
                entry.put("file", track.getUrl());
                entry.put("label", track.getLabel());
                entry.put("kind", track.getType().name().toLowerCase());
                list.put(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.toString();
    }
}
