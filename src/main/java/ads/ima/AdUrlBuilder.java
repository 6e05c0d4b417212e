/*
 * Turns IMA ad events into JSON strings and sends them to the page through the web player's
 * triggerPlayerEvent. adClient, adTagUrl and contentProgress are protected fields that a subclass
 * or caller must keep current, because every payload reads them at send time. Most event methods
 * share buildAdUrl with no extra parameters; the progress and error events build their own smaller
 * payloads.
 */
package ads.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import player.bridge.WebPlayer;

import java.util.Map;

/**
 * Reports ad events to the page: each event carries the ad client, the tag, the ad, its pod
 * position and the current progress, built by buildAdUrl.
 */
public class AdUrlBuilder {

    protected final WebPlayer webPlayer;
    protected String adTagUrl;
    protected String adClient;
    /**
     * When this is null or IMA's not-ready marker, payloads leave out the content position and
     * duration.
     */
    protected VideoProgressUpdate contentProgress;

    public AdUrlBuilder(WebPlayer webPlayer) {
        this.webPlayer = webPlayer;
    }

    /**
     * Builds the event's data as JSON text. A null ad gives only the client, tag, progress and
     * parameters; the parameters are added last and override.
     */
    public String buildAdUrl(Ad ad, Map<String, String> params) {
        JSONObject data = new JSONObject();
        try {
            data.put("client", adClient);
            data.put("tag", adTagUrl);
            if (ad != null) {
                data.put("id", ad.getAdId());
                data.put("creativeAdId", ad.getCreativeAdId());
                data.put("adSystem", ad.getAdSystem());
                data.put("title", ad.getTitle());
                data.put("duration", ad.getDuration());
                data.put("linear", ad.isLinear());
                AdPodInfo podInfo = ad.getAdPodInfo();
                if (podInfo != null) {
                    // The pod index decides the position label, e.g. a pod index of 0 gives "pre";
                    // sequence is the ad's place within the pod and podcount is the number of ads
                    // in it.
                    data.put("adposition", getAdPosition(podInfo));
                    data.put("sequence", podInfo.getAdPosition());
                    data.put("podcount", podInfo.getTotalAds());
                }
            }
            if (contentProgress != null && contentProgress != VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
                data.put("position", contentProgress.getCurrentTime());
                data.put("contentDuration", contentProgress.getDuration());
            }
            if (params != null) {
                // Later puts replace earlier ones, so a parameter named like a built-in key, such
                // as "tag", overrides that key.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    data.put(param.getKey(), param.getValue());
                }
            }
        } catch (JSONException e) {
            // Values are plain strings and numbers; a NaN duration is left out.
        }
        return data.toString();
    }

    /**
     * "pre", "mid" or "post" from the pod's index: 0 is the preroll and -1 the postroll.
     */
    protected String getAdPosition(AdPodInfo podInfo) {
        int index = podInfo.getPodIndex();
        // For example, index 3 gives "mid"; every index other than 0 and -1 counts as a midroll.
        return index == 0 ? "pre" : index == -1 ? "post" : "mid";
    }

    private void send(String event, Ad ad) {
        // Each event name is sent with the ad's own data and no extra parameters.
        webPlayer.triggerPlayerEvent(event, buildAdUrl(ad, null));
    }

    public void onAdBreakStarted(Ad ad) {
        send("adBreakStart", ad);
    }

    public void onAdBreakEnded(Ad ad) {
        send("adBreakEnd", ad);
    }

    public void onAdStarted(Ad ad) {
        send("adImpression", ad);
    }

    public void onAdPlaying(Ad ad) {
        send("adPlay", ad);
    }

    public void onAdPaused(Ad ad) {
        send("adPause", ad);
    }

    public void onAdClicked(Ad ad) {
        send("adClick", ad);
    }

    public void onAdSkipped(Ad ad) {
        send("adSkipped", ad);
    }

    public void onAdCompleted(Ad ad) {
        send("adComplete", ad);
    }

    /**
     * The ad's time in seconds, sent while it plays.
     */
    public void onAdProgress(double currentTime, double duration) {
        // Unlike buildAdUrl, no ad or content-progress fields are added here.
        JSONObject data = new JSONObject();
        try {
            data.put("client", adClient);
            data.put("tag", adTagUrl);
            data.put("position", currentTime);
            data.put("duration", duration);
        } catch (JSONException e) {
            // A NaN time is left out.
        }
        webPlayer.triggerPlayerEvent("adTime", data.toString());
    }

    public void onAdError(AdErrorEvent errorEvent) {
        JSONObject data = new JSONObject();
        try {
            data.put("client", adClient);
            data.put("tag", adTagUrl);
            // The message and numeric code are read from the event's AdError.
            data.put("message", errorEvent.getError().getMessage());
            data.put("code", errorEvent.getError().getErrorCodeNumber());
        } catch (JSONException e) {
            // Plain values only.
        }
        webPlayer.triggerPlayerEvent("adError", data.toString());
    }
}
