/*
 * Turns the item JSON and content URL into Cast SDK objects for a remote load: parseTracks builds
 * WebVTT text tracks, parseMetadata fills title, subtitle and image, and buildMediaInfo joins them
 * with a MIME type from StreamTypeResolver as a buffered stream. hasContentType and isVttUrl are
 * the checks the cast player and presenter use before loading an item or deciding about captions.
 * A string that is null, empty or "undefined" counts as absent throughout.
 */
package cast.player;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import tracks.TextTrack;
import tracks.TrackType;

import streams.StreamTypeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CastMediaUtils {
    private static final String TAG = "CastMediaUtils";

    static MediaInfo buildMediaInfo(String contentUrl, MediaMetadata metadata, List<MediaTrack> tracks) {
        String mimeType = StreamTypeResolver.getMimeType(Uri.parse(contentUrl));
        return new MediaInfo.Builder(contentUrl)
                .setContentType(mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .build();
    }

    static boolean hasContentType(String contentUrl) {
        String mimeType = StreamTypeResolver.getMimeType(Uri.parse(contentUrl));
        // Only the literal "UNKNOWN" result counts as having no content type;
        // CastRemotePlayer.load skips the remote load in that case.
        return !mimeType.equals("UNKNOWN");
    }

    static boolean isVttUrl(String url) {
        Uri parsed = Uri.parse(url);
        return parsed.getLastPathSegment() != null && parsed.getLastPathSegment().toLowerCase(Locale.US).endsWith(".vtt");
    }

    static List<MediaTrack> parseTracks(String mediaJson) {
        // Missing input gives null rather than an empty list.
        if (!isValidString(mediaJson)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(mediaJson);
            // A JSON object without a "tracks" array throws here and ends in the null return
            // below.
            JSONArray tracksJson = object.getJSONArray("tracks");
            List<MediaTrack> tracks = new ArrayList<>();
            for (int i = 0; i < tracksJson.length(); i++) {
                TextTrack track = TextTrack.fromJson(tracksJson.getJSONObject(i));
                if (isVttUrl(track.getUrl())) {
                    // The id is the track's position in the whole JSON array plus one, so skipped
                    // tracks leave gaps: [a.srt, b.vtt] gives b the id 2.
                    // CastRemotePlayer.setSubtitlesTrack selects tracks by this id.
                    MediaTrack.Builder builder =
                            new MediaTrack.Builder(i + 1, MediaTrack.TYPE_TEXT)
                                    .setName(track.getLabel())
                                    .setContentId(track.getUrl());
                    // Only captions and chapters map to a Cast subtype; any other type is dropped
                    // with a warning.
                    if (track.getType() == TrackType.CAPTIONS) {
                        builder.setSubtype(MediaTrack.SUBTYPE_CAPTIONS);
                    } else if (track.getType() == TrackType.CHAPTERS) {
                        builder.setSubtype(MediaTrack.SUBTYPE_CHAPTERS);
                    } else {
                        Log.w(TAG, "Dropping unsupported captions track: " + track.getUrl() + ", type " + track.getType() + " is not supported for casting");
                        continue;
                    }
                    tracks.add(builder.build());
                }
            }
            return tracks;
        } catch (JSONException e) {
            // A parse error at any element discards the tracks built so far, and the method
            // returns null.
            e.printStackTrace();
        }

        return null;
    }

    static MediaMetadata parseMetadata(String mediaJson) {
        // Always returns a metadata object, empty when the input is absent or malformed.
        MediaMetadata metadata = new MediaMetadata();
        if (!isValidString(mediaJson)) {
            return metadata;
        }

        try {
            JSONObject json = new JSONObject(mediaJson);
            String title = json.optString("title", "");
            String imageUrl = json.optString("image", "");
            String description = json.optString("description", "");

            if (isValidString(title)) {
                metadata.putString(MediaMetadata.KEY_TITLE, title);
            }
            if (isValidString(description)) {
                metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
            }
            if (isValidString(imageUrl)) {
                metadata.addImage(new WebImage(Uri.parse(imageUrl)));
            }
        } catch (JSONException e) {
            // optString does not throw, so only the JSONObject constructor reaches this catch, and
            // metadata is then still empty.
            e.printStackTrace();
        }

        return metadata;
    }

    private static boolean isValidString(String str) {
        // The string "undefined" is treated the same as a missing value.
        return str != null && !str.isEmpty() && !"undefined".equals(str);
    }
}
