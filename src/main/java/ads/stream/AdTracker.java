/*
 * Settings for server-stitched streams owned by Owner.IMA_DAI; the break list is always null
 * because the stream itself carries the ads. The public constructors choose the stream kind. A
 * live request fills only assetKey and apiKey and uses HLS. A VOD request fills contentSourceId,
 * videoId, format and parameters, and leaves assetKey null. Consumers can tell the kind by which
 * of these fields is non-null.
 */
package ads.stream;

import java.util.Map;

import ads.model.AdSource;
import app.media.Owner;

/**
 * Stitched-stream ad settings: a live stream by asset key, or a VOD stream by content source and
 * video id, with the stream format and the parameters sent to the ad server.
 */
public class AdTracker extends AdSource {

    public enum Format {
        HLS,
        DASH
    }

    private final String assetKey;
    private final String contentSourceId;
    private final String videoId;
    private final String apiKey;
    private final Format format;
    private final Map<String, String> adTagParameters;

    /**
     * A live stream request.
     */
    public AdTracker(String assetKey, String apiKey) {
        // Live requests always use HLS and send no ad tag parameters.
        this(assetKey, null, null, apiKey, Format.HLS, null);
    }

    /**
     * A VOD stream request.
     */
    public AdTracker(String contentSourceId, String videoId, String apiKey, Format format,
                     Map<String, String> adTagParameters) {
        // assetKey stays null, and that is what marks this as a VOD request.
        this(null, contentSourceId, videoId, apiKey, format, adTagParameters);
    }

    private AdTracker(String assetKey, String contentSourceId, String videoId, String apiKey, Format format,
                      Map<String, String> adTagParameters) {
        super(Owner.IMA_DAI, null);
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
        this.apiKey = apiKey;
        this.format = format;
        this.adTagParameters = adTagParameters;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Format getFormat() {
        return format;
    }

    public Map<String, String> getAdTagParameters() {
        return adTagParameters;
    }
}
