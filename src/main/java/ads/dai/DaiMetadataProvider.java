/*
 * Turns IMA DAI ad events into the reporting hooks of AdUrlBuilder. Each handled event first
 * stores the latest content progress, which getAdPosition uses to label a pod as pre-, mid- or
 * post-roll. A playing flag, switched by PAUSED and RESUMED events, stops progress reports while
 * an ad is paused.
 */
package ads.dai;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import ads.ima.AdUrlBuilder;

import app.media.MediaId;

import player.bridge.WebPlayer;

import java.util.Map;

public final class DaiMetadataProvider extends AdUrlBuilder {

    /**
     * False between PAUSED and RESUMED; AD_PROGRESS events are ignored while it is false.
     */
    public boolean playing = true;

    DaiMetadataProvider(WebPlayer player) {
        super(player);
        adTagUrl = "";
    }

    @Override
    public final String buildAdUrl(Ad ad, Map<String, String> params) {
        // Tags every URL built here with the DAI client before the base builder runs.
        adClient = "IMA_DAI";
        return super.buildAdUrl(ad, params);
    }

    // Classifies the pod as pre-, mid- or post-roll from its offset and the content duration
    @Override
    public final String getAdPosition(AdPodInfo podInfo) {
        // Example with a content duration of 1800: offset 0 gives pre; offset 1700 with a max
        // duration of 120 reaches 1820 and gives post; offset 600 with 120 gives mid. The result
        // is the chosen MediaId in lower case.
        double podStartTime = podInfo.getTimeOffset();
        MediaId type = podStartTime == 0.0 ? MediaId.PRE :
                podStartTime + podInfo.getMaxDuration() >= contentProgress.getDuration()?
                        MediaId.POST : MediaId.MID;
        return type.toString().toLowerCase();
    }

    public void handleAdEvent(AdEvent event, VideoProgressUpdate progress,
                              StreamManager streamManager) {
        AdEvent.AdEventType type = event.getType();
        Ad ad = event.getAd();
        // Stored before dispatch so that getAdPosition sees this event's progress.
        this.contentProgress = progress;

        switch (type) {
            case AD_PROGRESS:
                if (playing) {
                    AdProgressInfo info = streamManager.getAdProgressInfo();
                    onAdProgress(info.getCurrentTime(), info.getDuration());
                }
                break;
            case COMPLETED:
                onAdCompleted(ad);
                break;
            case CLICKED:
                onAdClicked(ad);
                break;
            case SKIPPED:
                onAdSkipped(ad);
                break;
            case STARTED:
                onAdStarted(ad);
                // A start is reported as both started and playing.
                onAdPlaying(ad);
                break;
            case PAUSED:
                playing = false;
                onAdPaused(ad);
                break;
            case RESUMED:
                playing = true;
                onAdPlaying(ad);
                break;
            case AD_BREAK_STARTED:
                onAdBreakStarted(ad);
                break;
            case AD_BREAK_ENDED:
                onAdBreakEnded(ad);
                break;
        }
    }
}
