/*
 * Base for the providers the page addresses by id. load records the item's URL, content type, JSON
 * config, parsed source and autoplay flag in public fields, and subclasses read those fields when
 * they play. Control and query methods are left to the subclasses, while buffer percentage and
 * audio-only default to 0 and false.
 */
package player.ads;

import app.model.DoubleRangePayload;
import config.PlayerConfig;
import player.bridge.WebPlayer;
import source.SourceDescriptor;
import streams.StreamTypeResolver;

/**
 * A playback provider the page drives through the SDK router: the local player or the cast
 * device. load stores what the page sent; the provider plays it.
 */
public abstract class PlaybackProvider {
    public PlayerConfig config;
    public WebPlayer webPlayer;
    private String providerId;
    public String contentUrl;
    public int sourceType;
    public String mediaConfig;
    public SourceDescriptor source;
    public boolean autoPlay;
    /**
     * The custom ad parameters the item carries; the ads controller passes them back when it
     * reloads the content after a break.
     */
    public java.util.Map<String, String> customParams;

    public PlaybackProvider(PlayerConfig config) {
        this.config = config;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * The cast provider takes the local provider's id, so the page hears both as one.
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * Positions in seconds; mediaConfig is the item's JSON.
     */
    public void load(String providerId, String contentUrl, String segmentType, String mediaConfig, String image,
                     boolean autoPlay, float startTime, boolean adTag, float playbackRate) {
        // Replaces any id set earlier, so the id reported back follows the last load.
        this.providerId = providerId;
        this.contentUrl = contentUrl;
        // The segment type is resolved to a content-type constant here so that subclasses read a
        // number instead of parsing the text.
        this.sourceType = StreamTypeResolver.toContentType(segmentType);
        this.mediaConfig = mediaConfig;
        // Parsed on every load, so source and mediaConfig always describe the same item.
        this.source = new SourceDescriptor(mediaConfig);
        this.autoPlay = autoPlay;
    }

    /**
     * Swaps the config only; the fields stored by load are left as they are.
     */
    public void updateConfig(PlayerConfig config) {
        this.config = config;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public boolean isAudioFile() {
        return false;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void seek(float position);

    public abstract void stop();

    public abstract void mute(boolean muted);

    public abstract boolean setFullscreen(boolean fullscreen);

    public abstract void setCurrentAudioTrack(int index);

    public abstract void setCurrentQuality(int index);

    public abstract void setPlaybackRate(float rate);

    public abstract void setSubtitlesTrack(int track);

    /** Milliseconds. */
    public abstract long getCurrentPosition();

    /** Milliseconds. */
    public abstract long getDuration();

    public abstract long getAbsolutePosition();

    /** Seconds, null when nothing plays. */
    public abstract DoubleRangePayload getTimeRange();
}
