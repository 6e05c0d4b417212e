/*
 * Turns IMA ad events into player events and break start and end notifications for one ad request.
 * The controller passes each AdEvent to handleAdEvent, which forwards it to the inherited
 * AdUrlBuilder callbacks and feeds PodCounter. PodCounter reports a break as started on its first
 * ad and as ended once as many ads have ended as the pod announced; errors count as an ended ad.
 * The AdBreakTimer publishes "adBreakUpdate" with the last started ad, is reset when a pod ends,
 * and is released by the controller when the next request replaces this tracker.
 */
package ads.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;

import app.media.MediaId;
import ads.timing.AdBreakTimer;
import player.bridge.WebPlayer;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.ContentEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Fires internal events when ads run and completes, by tracking the Ad state
 */
public class ImaAdEventTracker
        extends AdUrlBuilder {

    private final AdPlayer adPlayer;
    AdBreakTimer adBreakTimer;
    private Ad lastStartedAd = null;
    private Ad playingAd;
    private PodCounter podCounter = new PodCounter();
    private MediaId adPosition;

    ImaAdEventTracker(String adTagUrl, WebPlayer webPlayer, EventBus<AdBreakEvent> adBus,
                      EventBus<ContentEvent> contentEventBus,
                      AdPlayer adPlayer, MediaId adPosition) {
        super(webPlayer);
        this.adTagUrl = adTagUrl;
        this.adPlayer = adPlayer;
        this.adPosition = adPosition;
        adPlayer.eventTracker = this;

        adBreakTimer = new AdBreakTimer(adBus, contentEventBus, new Runnable() {
            @Override
            public final void run() {
                webPlayer.triggerPlayerEvent("adBreakUpdate", buildAdUrl(lastStartedAd, null));
            }
        });
    }

    @Override
    public final String buildAdUrl(Ad ad, Map<String, String> params) {
        // Progress and client are set before every URL is built, so each URL carries the ad
        // progress at that moment.
        this.contentProgress = adPlayer.getAdProgress();
        this.adClient = "GOOGIMA_SDKS";
        return super.buildAdUrl(ad, params);
    }

    @Override
    protected final String getAdPosition(AdPodInfo adPodInfo) {
        // Always reports the position given at construction, whatever the pod info says.
        return adPosition.toString();
    }

    @Override
    public final void onAdError(AdErrorEvent errorEvent) {
        super.onAdError(errorEvent);
        // An error counts as one ended ad, so a pod whose remaining ad fails can still reach its
        // announced total and end.
        podCounter.trackEnd(null);
    }

    @Override
    public final void onAdStarted(Ad ad) {
        this.lastStartedAd = ad;
        super.onAdStarted(ad);
    }

    public final void handleAdEvent(AdEvent adEvent, MediaId mediaId, String offset) {
        AdEvent.AdEventType eventType = adEvent.getType();
        adEvent.getAd();

        switch (eventType) {
            case LOADED:
                Map<String, String> customParam = new HashMap<>();
                // LOADED needs a non-null mediaId and offset, which are lowercased into the
                // adLoaded URL.
                customParam.put("adposition", mediaId.toString().toLowerCase(Locale.US));
                customParam.put("offset", offset.toLowerCase(Locale.US));
                webPlayer.triggerPlayerEvent("adLoaded", buildAdUrl(null, customParam));
                break;
            case STARTED:
                // Counting runs first, so a pod's break-start notification comes before the first
                // ad's start.
                podCounter.trackStart(adEvent.getAd());
                playingAd = adEvent.getAd();
                onAdStarted(adEvent.getAd());
                onAdPlaying(adEvent.getAd());
                break;
            case RESUMED:
                onAdPlaying(adEvent.getAd());
                break;
            case PAUSED:
                onAdPaused(adEvent.getAd());
                break;
            case CLICKED:
                onAdClicked(adEvent.getAd());
                break;
            case SKIPPED:
                playingAd = null;
                onAdSkipped(adEvent.getAd());
                podCounter.trackEnd(adEvent.getAd());
                break;
            case COMPLETED:
                playingAd = null;
                onAdCompleted(adEvent.getAd());
                podCounter.trackEnd(adEvent.getAd());
                break;
            case CONTENT_RESUME_REQUESTED:
                // Completes an ad that was started but neither completed nor skipped
                if (playingAd != null) {
                    onAdCompleted(playingAd);
                }
                break;
            case LOG:
                Objects.toString(adEvent.getAdData());
                break;
        }
    }

    final class PodCounter {

        private int completedAds = 0;
        private int totalAds = 0;

        private PodCounter() {
        }

        public final void trackStart(Ad ad) {
            // Only the first ad of a pod, when both counters are zero, reads the pod size and
            // reports the break start; later ads in the same pod pass through.
            if (totalAds == 0 && completedAds == 0) {
                AdPodInfo adPodInfo = ad.getAdPodInfo();
                if (adPodInfo != null) {
                    totalAds = adPodInfo.getTotalAds();
                }
                onAdBreakStarted(ad);
            }
        }

        public final void trackEnd(Ad ad) {
            ++completedAds;
            // With a pod of 3, the third end reports the break ended and zeroes both counters for
            // the next pod; while totalAds is 0 no end is reported.
            if (totalAds > 0 && completedAds >= totalAds) {
                onAdBreakEnded(ad);
                totalAds = 0;
                completedAds = 0;

                adBreakTimer.reset();
            }
        }
    }
}
