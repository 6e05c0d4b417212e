/*
 * Player setup assembled through Builder: a list of Segments, a stretching mode, an optional
 * AdSource and a mute flag. Callers read it through the getters and the fixed flags, and toJson
 * turns it into the JSON object the page is set up from. captionsConfig is the one mutable field
 * and is set after build through setCaptionsConfig, not through Builder.
 */
package config;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.model.AdBreak;
import ads.model.AdSource;
import configuration.CaptionsConfig;
import playlist.Segment;

/**
 * The player's setup: its playlist, how the video is stretched and the advertising. Built with
 * Builder; the page is set up from toJson.
 */
public final class PlayerConfig {
    private final List<Segment> playlist;
    private final String stretching;
    private final AdSource adSource;
    private final boolean muted;
    private CaptionsConfig captionsConfig;

    private PlayerConfig(Builder builder) {
        this.playlist = builder.playlist;
        this.stretching = builder.stretching;
        this.adSource = builder.adSource;
        this.muted = builder.muted;
    }

    public List<Segment> getPlaylist() {
        return playlist;
    }

    public String getStretching() {
        return stretching;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    /**
     * Ads are on exactly when a non-null AdSource was passed to Builder.advertising.
     */
    public boolean hasAds() {
        return adSource != null;
    }

    /**
     * True when any playlist item carries a DRM handler.
     */
    public boolean hasDrm() {
        // A null playlist counts as no DRM, and the loop stops at the first segment that has a
        // handler.
        if (playlist != null) {
            for (Segment segment : playlist) {
                if (segment.getDrmHandler() != null) return true;
            }
        }
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * These four flags return constants, whatever the Builder was given.
     */
    public boolean isTextureViewEnabled() {
        return false;
    }

    public boolean isLive() {
        return false;
    }

    public boolean allowsCrossProtocolRedirects() {
        return true;
    }

    /**
     * The source sent to a cast device instead of the playlist's, or null to cast the item's own.
     */
    public String getCastingSource() {
        return null;
    }

    public CaptionsConfig getCaptionsConfig() {
        return captionsConfig;
    }

    public void setCaptionsConfig(CaptionsConfig captionsConfig) {
        this.captionsConfig = captionsConfig;
    }

    /**
     * The page's setup object: the playlist items, stretching, mute and the advertising: its client
     * and each break's offset and tag.
     */
    public JSONObject toJson() throws JSONException {
        // A null playlist still yields an empty "playlist" array, so the page always gets that
        // key.
        JSONObject object = new JSONObject();
        JSONArray items = new JSONArray();
        if (playlist != null) {
            for (Segment segment : playlist) {
                items.put(segment.toJson());
            }
        }
        object.put("playlist", items);
        object.put("stretching", stretching);
        object.put("mute", muted);
        if (adSource != null) {
            JSONArray schedule = new JSONArray();
            // A source without breaks still gets an empty "schedule" array.
            if (adSource.getAdBreaks() != null) {
                for (AdBreak adBreak : adSource.getAdBreaks()) {
                    // Each break becomes an {offset, tag} object, in list order.
                    schedule.put(new JSONObject().put("offset", adBreak.getOffset()).put("tag", adBreak.getTag()));
                }
            }
            // The client is the owner's enum constant name lowercased with Locale.ROOT, so a
            // constant named FOO always gives "foo", even on a device whose language lowercases
            // "I" differently.
            object.put("advertising", new JSONObject().put("client", adSource.getOwner().name().toLowerCase(Locale.ROOT))
                    .put("schedule", schedule));
        }
        return object;
    }

    public static final class Builder {
        private List<Segment> playlist;
        /**
         * Defaults: stretching "uniform", mute off, no playlist and no ads.
         */
        private String stretching = "uniform";
        private AdSource adSource;
        private boolean muted;

        public Builder playlist(List<Segment> playlist) {
            // The list is kept by reference, so changing it after build changes the built config
            // too.
            this.playlist = playlist;
            return this;
        }

        public Builder stretching(String stretching) {
            this.stretching = stretching;
            return this;
        }

        public Builder advertising(AdSource adSource) {
            this.adSource = adSource;
            return this;
        }

        public Builder mute(boolean muted) {
            this.muted = muted;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
