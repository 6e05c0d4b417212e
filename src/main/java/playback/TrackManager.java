/*
 * Holds one playback's track lists in the page's terms and translates between page indices and
 * renderer track indices. Qualities map through Option.getTrackIndex, audio uses the index
 * unchanged, and captions shift by one past "off" and then read the stored "track" field. Every
 * selection is recorded in selectedIndices and sent to the playback, and a quality change is also
 * reported back to the page. The side-loaded caption files come from whichever item the player
 * env's index names when the constructor runs.
 */
package playback;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.model.StateHolder;
import player.bridge.WebPlayer;
import player.core.Playback;
import quality.Option;
import tracks.AudioTrackInfo;
import tracks.TextTrack;
import tracks.TrackType;

/**
 * The track lists of one playback as the page sees them: qualities, audio tracks and captions,
 * with the selected track per renderer (0 video, 1 audio, 2 text). AdsVideoPlayer fills the lists
 * once the playback is ready; selections from the page go to the playback and back to the page.
 * Caption index 0 on the page is "off"; the item's side-loaded caption files follow the stream's.
 */
public final class TrackManager {

    /**
     * Which text formats of the stream are listed as captions.
     */
    public interface CaptionFilter {
        boolean accepts(Format format);
    }

    public Playback playback;
    public final WebPlayer webPlayer;
    public final String providerId;
    /**
     * Indexed 0 video, 1 audio, 2 text; each value is a renderer track index rather than a page
     * index, and -1 means nothing chosen.
     */
    public final int[] selectedIndices = {-1, -1, -1};
    public final List<Option> qualities = new ArrayList<>();
    public final LinkedList<AudioTrackInfo> audioTracks = new LinkedList<>();
    /** Page entries of the stream's caption tracks; "track" is the text renderer's index. */
    public JSONArray captions = new JSONArray();
    public final List<TextTrack> sideloadedCaptions = new ArrayList<>();
    public int sideloadedIndex = 0;
    public int selectedCaption = -1;
    public int defaultCaptionIndex = -1;
    public boolean initialized;
    public boolean cuesSeen;
    /**
     * Any format whose sample MIME type is a text type counts as a caption.
     */
    public final CaptionFilter captionFilter = format -> MimeTypes.isText(format.sampleMimeType);

    public TrackManager(Playback playback, WebPlayer webPlayer, String providerId) {
        this.playback = playback;
        this.webPlayer = webPlayer;
        this.providerId = providerId;
        // The playing item's caption files
        for (TextTrack track : webPlayer.getConfig().getPlaylist().get(webPlayer.getPlayerEnv().getIndex()).getTracks()) {
            // Keeps only CAPTIONS tracks, in playlist order.
            if (track.getType() == TrackType.CAPTIONS) sideloadedCaptions.add(track);
        }
    }

    public static String displayLanguage(String language) {
        // A language code such as "en" becomes that language's name in the device's default
        // locale.
        return new Locale(language).getDisplayLanguage();
    }

    public static JSONArray toAudioTrackList(LinkedList<AudioTrackInfo> audioTracks) {
        JSONArray list = new JSONArray();
        try {
            // A JSONException ends the loop, so the list holds the tracks before the one that
            // failed.
            for (AudioTrackInfo track : audioTracks) {
                list.put(track.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The quality option listed for a video format of the playback, or null.
     */
    public Option optionFor(Format format) {
        // Gives -1 when the format is not among the video tracks, and that then matches only an
        // option whose track index is -1, the automatic entry.
        int trackIndex = playback.getRendererTracks(0).indexOf(format);
        for (Option option : qualities) {
            if (option.getTrackIndex() == trackIndex) return option;
        }
        return null;
    }

    /**
     * Tells the page which quality plays now, whether it was chosen automatically, and why.
     */
    public void applyQuality(boolean auto, Option option, String reason) {
        webPlayer.sendOptionMessage("visualQuality", auto, option, reason);
    }

    public void publishQualities(List<Option> options) {
        JSONArray levels = new JSONArray();
        for (Option option : options) {
            // Only the labels are sent, so the page's index is the position in options; 0 is sent
            // as the selected entry.
            levels.put(option.getLabel());
        }
        webPlayer.callbackWithItems("qualityLevels", levels, 0);
    }

    public void resetCaptions() {
        captions = new JSONArray();
    }

    /**
     * Lists the accepted text tracks of the stream; selected is the renderer's track index.
     */
    public void publishCaptions(JSONArray captions, List<Format> formats, int selected) {
        // Stays 0, meaning "off", unless the selected track is listed.
        int current = 0;
        try {
            for (int i = 0; i < formats.size(); i++) {
                Format format = formats.get(i);
                if (!captionFilter.accepts(format)) continue;
                JSONObject entry = new JSONObject();
                // Keeps the renderer's own index so that a later page choice can be mapped back to
                // it.
                entry.put("track", i);
                // The label is the format's own label, else the display name of its language, else
                // "Track n" with n the 1-based renderer index.
                entry.put("label", format.label != null ? format.label
                        : format.language != null ? displayLanguage(format.language) : "Track " + (i + 1));
                captions.put(entry);
                // The length after the put is the 1-based page index, which leaves 0 for "off";
                // with accepted tracks at renderer indices 2 and 5 and selected 5, current becomes
                // 2.
                if (i == selected) current = captions.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when a JSONException cut the list short.
        webPlayer.callbackWithItems("captionsList", captions, current);
    }

    public void publishSideloadedCaptions(List<TextTrack> tracks, int index) {
        JSONArray list = new JSONArray();
        try {
            for (TextTrack track : tracks) {
                JSONObject entry = new JSONObject();
                entry.put("file", track.getUrl());
                entry.put("label", track.getLabel());
                list.put(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The index is passed through as given, without the one-place shift that publishCaptions
        // applies.
        webPlayer.callbackWithItems("captionsList", list, index);
    }

    /**
     * Selects the page's index of a renderer's list: a quality option, an audio track, or a
     * caption entry (0 = off).
     */
    public void selectTrack(int renderer, int index) {
        if (renderer == 0) {
            // The index must lie within qualities, and an out-of-range index throws.
            Option option = qualities.get(index);
            selectedIndices[0] = option.getTrackIndex();
            playback.setTrackSelection(0, option.getTrackIndex());
            // A track index of -1 is the automatic choice, so it is reported as auto with the API
            // state's name as the reason.
            applyQuality(option.getTrackIndex() == -1, option, StateHolder.State.API.name());
        } else if (renderer == 1) {
            // Audio page indices equal renderer indices.
            selectedIndices[1] = index;
            playback.setTrackSelection(1, index);
        } else {
            // Page index i reads entry i-1, so page 2 reads entry 1's "track"; 0, negative values
            // and indices past the list give -1, which turns text off.
            int track = index > 0 && index <= captions.length() ? captions.optJSONObject(index - 1).optInt("track", -1) : -1;
            selectedIndices[2] = track;
            selectedCaption = track;
            playback.setTrackSelection(2, track);
        }
    }
}
