/*
 * Connects the IMA dynamic ad insertion SDK to the WebPlayer. It builds the stream display
 * container and ads loader, takes over the StreamManager once it loads, and forwards every ad
 * event to a DaiMetadataProvider while pushing cue points and UI state to the player. It listens
 * on four event buses for seeks, ad break ends, playlist items and first frames. A seek that jumps
 * past an unplayed ad break is sent to that break's start, and the original target, kept in
 * snapbackTime, is sought after the break ends. An ad error hands the fallback URL to a waiting
 * UrlCallback, and release() undoes the wiring set up by the constructor.
 */
package ads.dai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import ads.ima.WebViewHierarchyListener;

import app.model.DoublePayload;
import app.model.DurationValue;
import app.model.IndexedRef;
import app.model.ValuePair;

import player.bridge.WebPlayer;

import ads.ima.AdsCallback;
import ads.stream.AdTracker;

import eventbus.EventBus;

import events.AdBreakEvent;
import events.PlayerEvent;
import events.PlaylistEvent;
import events.SeekEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import listeners.AdBreakListener;
import listeners.PlaybackListener;
import listeners.PlaylistListener;
import listeners.TimeListener;

public final class AdsController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener, AdBreakListener, PlaybackListener, PlaylistListener, TimeListener {

    /**
     * Sentinel for snapbackTime meaning no seek is waiting for an ad break to finish.
     */
    private static final long NO_VALUE = -1L;

    /**
     * Created in setupAdsLoader; onAdEvent reads content progress through the stream player
     * attached to it.
     */
    private StreamDisplayContainer displayContainer;
    private List<View> overlayViews;
    private EventBus<PlayerEvent> firstFrameBus;
    private EventBus<PlaylistEvent> playlistBus;
    private EventBus<AdBreakEvent> adBreakBus;
    private EventBus<SeekEvent> seekedBus;
    private Context context;
    public WebPlayer webPlayer;
    public ImaVideoStreamPlayer videoStreamPlayer;
    public AdsLoader adsLoader;
    public StreamManager streamManager;
    public ImaSdkFactory sdkFactory;

    public AdTracker tracker;
    /**
     * One-shot receiver of fallbackUrl, flagged as a non-ad URL, when an ad error arrives; it is
     * nulled after use.
     */
    public UrlCallback urlCallback;
    public String fallbackUrl;
    public DaiMetadataProvider metadataProvider;

    /**
     * Seek target held back until the redirected ad break ends; set by onSeeked, consumed by
     * onAdBreakEnd, cleared by resetPending.
     */
    public long snapbackTime = NO_VALUE;
    /**
     * When true, onAdBreakEnd drops the held target instead of seeking to it; set back to false on
     * each playlist item.
     */
    public boolean resumeAfterSeek = false;

    /**
     * Set by AD_BREAK_STARTED, cleared by AD_BREAK_ENDED, release and resetUi.
     */
    public boolean inAdBreak = false;

    /**
     * Told just before a snapback seek and on an ad error; cleared together with the held target.
     */
    public StreamCallback seekCallback = null;

    /**
     * Told when the stream's ads have ended because the item plays without stream ads.
     */
    public AdsCallback adsEndListener;

    /**
     * True while the current item plays the stitched stream; seeks are snapped back only then.
     */
    public boolean active = false;

    private LogListener logListener;

    public WebViewHierarchyListener hierarchyListener;
    private ViewGroup adContainer;

    /**
     * Assignment order matters: setupAdsLoader reads context, sdkFactory, videoStreamPlayer,
     * adContainer and overlayViews, and registerListeners reads the four buses, so these are set
     * before either call. The hierarchy listener is attached to the ad container only when one is
     * given.
     */
    public AdsController(Context context, ImaVideoStreamPlayer streamPlayer,
                         LogListener logListener, WebPlayer webPlayer,
                         EventBus<PlayerEvent> firstFrameBus,
                         EventBus<AdBreakEvent> adBreakBus,
                         EventBus<PlaylistEvent> playlistBus,
                         EventBus<SeekEvent> seekedBus,
                         ViewGroup adContainer, AdTracker tracker,
                         List<View> overlayViews,
                         WebViewHierarchyListener hierarchyListener) {
        this.context = context;
        this.webPlayer = webPlayer;
        this.firstFrameBus = firstFrameBus;
        this.adBreakBus = adBreakBus;
        this.playlistBus = playlistBus;
        this.seekedBus = seekedBus;
        this.adContainer = adContainer;
        this.sdkFactory = ImaSdkFactory.getInstance();
        this.videoStreamPlayer = streamPlayer;
        this.logListener = logListener;
        this.overlayViews = overlayViews;
        setupAdsLoader();
        this.metadataProvider = new DaiMetadataProvider(webPlayer);
        this.tracker = tracker;
        registerListeners();
        this.hierarchyListener = hierarchyListener;
        if (hierarchyListener != null) {
            this.adContainer.setOnHierarchyChangeListener(hierarchyListener);
        }
    }

    private void log(String text) {
        if (logListener != null) {
            logListener.onLog(text);
        }
    }

    /**
     * Each call builds a new display container and loader and replaces the previous ones; the
     * player type goes on fresh settings from the shared factory.
     */
    public void setupAdsLoader() {
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setPlayerType("DAISamplePlayer");
        displayContainer = sdkFactory.createStreamDisplayContainer();
        displayContainer.setVideoStreamPlayer(videoStreamPlayer);
        displayContainer.setAdContainer(adContainer);
        if (overlayViews != null) {
            for (View v : overlayViews) {
                displayContainer.registerVideoControlsOverlay(v);
            }
        }
        adsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings, displayContainer);
    }

    /**
     * Called after a snapback and on ad errors, playlist items, stream teardown and release.
     */
    public void resetPending() {
        snapbackTime = NO_VALUE;
        seekCallback = null;
    }

    /**
     * Works in this order: clears ad break and pending seek state, restores the player UI, tells
     * the loader content is complete and detaches from it, destroys the stream manager, then
     * leaves the buses and drops the hierarchy listener.
     */
    public void release() {
        inAdBreak = false;
        resetPending();
        webPlayer.setLoading(true);
        webPlayer.getUiScripts().setControlsEnabled(true);
        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader = null;
        }
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
        unregisterListeners();
        if (hierarchyListener != null) {
            hierarchyListener.removeWebView();
            hierarchyListener = null;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        metadataProvider.onAdError(adErrorEvent);
        log(String.format("Error: %s\n", adErrorEvent.getError().getMessage()));
        log("Playing fallback Url\n");
        if (urlCallback != null) {
            urlCallback.onStreamUrl(new UrlResult(fallbackUrl, false));
            urlCallback = null;
        }
        if (seekCallback != null) {
            seekCallback.onFallback();
        }
        resetPending();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Progress is read before the event is handled and is stored by the metadata provider,
        // which uses it to classify ad pods.
        VideoProgressUpdate progress = displayContainer.getVideoStreamPlayer()
                .getContentProgress();
        switch (adEvent.getType()) {
            case AD_BREAK_STARTED:
                inAdBreak = true;
                break;
            case AD_BREAK_ENDED:
                inAdBreak = false;
                break;
            default:
                break;
        }
        metadataProvider.handleAdEvent(adEvent, progress, streamManager);

        if (adEvent.getType() == AdEvent.AdEventType.CUEPOINTS_CHANGED) {
            if (webPlayer != null) {
                // The old cue points are cleared first, so when the stream manager reports none
                // the player shows none.
                webPlayer.setCuePoints(Collections.emptyList());
                List<Float> cuePointSeconds = getCuePoints(streamManager.getCuePoints());
                if (cuePointSeconds != null) {
                    webPlayer.setCuePoints(cuePointSeconds);
                }
            }
        }
    }

    // Start times of all cue points except a pre-roll at 0
    private List<Float> getCuePoints(List<CuePoint> cuePoints) {
        // Null stays null, so onAdEvent leaves the cleared list in place.
        if (cuePoints == null) {
            return null;
        }

        List<Float> cuePointSeconds = new ArrayList<>();
        for (int i = 0; i < cuePoints.size(); i++) {
            CuePoint cuePoint = cuePoints.get(i);
            // Example: start times 0.0, 300.5 and 600.0 give [300.5, 600.0].
            boolean isPreroll = cuePoint.getStartTime() == 0.0;
            if (!isPreroll) {
                cuePointSeconds.add((float) cuePoint.getStartTime());
            }
        }

        return cuePointSeconds;
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // From here on active is true, so onSeeked starts redirecting seeks; the listeners are
        // attached before init() is called.
        streamManager = adsManagerLoadedEvent.getStreamManager();
        active = true;
        streamManager.addAdErrorListener(this);
        streamManager.addAdEventListener(this);
        streamManager.init();
    }

    // Completes a seek that was redirected to an unplayed ad break
    @Override
    public void onAdBreakEnd(ValuePair payload) {
        // Runs on every ad break end, but acts only when a positive target is held. The target and
        // skip flag are copied before resetPending clears them. Example: with snapbackTime 125
        // after a break at 60, the callback is told and the player seeks to 125.
        if (snapbackTime > 0L) {
            if (seekCallback != null) {
                seekCallback.onBeforeSeek();
            }
            long seekTarget = snapbackTime;
            boolean skipSeek = resumeAfterSeek;
            resetPending();
            if (skipSeek) {
                return;
            }
            webPlayer.seek(seekTarget);
        }
    }

    // Redirects a seek to the start of an unplayed ad break before the target
    @Override
    public void onSeeked(DoublePayload seekEvent) {
        // The target is truncated, e.g. 125.7 becomes 125, before the previous cue point is looked
        // up.
        long targetPosition = (long) seekEvent.getValue();

        boolean pendingSeek = (snapbackTime != NO_VALUE);

        // Seeks are redirected only while the stitched stream is active and no snapback is held,
        // so seeks made while a redirect is pending are left alone.
        if (active && snapbackTime != seekEvent.getValue() && !pendingSeek) {
            if (streamManager != null) {
                CuePoint point = streamManager.getPreviousCuePointForStreamTime(targetPosition);
                // Example: a seek to 125 with an unplayed break starting at 60 seeks to 60 and
                // stores 125 for onAdBreakEnd. A played break, or no earlier break, leaves the
                // seek as it is.
                if (point != null && !point.isPlayed()) {
                    long seekTo = (long) point.getStartTime();
                    webPlayer.seek(seekTo);
                    snapbackTime = (long) seekEvent.getValue();
                }
            }
        }
    }

    @Override
    public void onFirstFrame(DurationValue event) {
        // Clears the waiting flag that onPlaylistItem sets.
        webPlayer.getUiScripts().setWaitingForFirstFrame(false);
    }

    @Override
    public void onPlaylistItem(IndexedRef playItemEvent) {
        // Each new item starts with no held seek, the skip flag off and the UI waiting for its
        // first frame.
        resumeAfterSeek = false;
        webPlayer.getUiScripts().setWaitingForFirstFrame(true);
        resetPending();
    }


    /**
     * Ends the current stream session; the item then plays without stream ads.
     */
    public void destroyStream() {
        // Unlike release, this keeps the ads loader and the bus listeners, so the controller stays
        // wired but onSeeked stops redirecting.
        active = false;
        resetPending();
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
    }

    /**
     * Returns the player UI to content mode: no ad break, controls enabled.
     */
    public void resetUi() {
        // Leaves any held seek and the stream manager untouched.
        inAdBreak = false;
        webPlayer.setLoading(true);
        webPlayer.getUiScripts().setControlsEnabled(true);
    }

    /**
     * Mirrors unregisterListeners, which removes the same four bus and event pairs.
     */
    public void registerListeners() {
        seekedBus.addListener(SeekEvent.SEEKED, this);
        adBreakBus.addListener(AdBreakEvent.AD_BREAK_END, this);
        playlistBus.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        firstFrameBus.addListener(PlayerEvent.FIRST_FRAME, this);
    }

    public void unregisterListeners() {
        seekedBus.removeListener(SeekEvent.SEEKED, this);
        adBreakBus.removeListener(AdBreakEvent.AD_BREAK_END, this);
        playlistBus.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        firstFrameBus.removeListener(PlayerEvent.FIRST_FRAME, this);
    }


    public void notifyPaused() {
        // Builds a synthetic PAUSED event and runs it through onAdEvent, so the metadata provider
        // reports the pause and stops progress updates. getAd reads the stream manager's current
        // ad at the moment it is called.
        AdEvent fakeEvent = new AdEvent() {
            @Override
            public Ad getAd() {
                return streamManager.getCurrentAd();
            }

            @Override
            public Map<String, String> getAdData() {
                return null;
            }

            @Override
            public AdEventType getType() {
                return AdEventType.PAUSED;
            }
        };
        onAdEvent(fakeEvent);
    }

    public void notifyResumed() {
        // The RESUMED counterpart, which turns progress reporting in the metadata provider back
        // on.
        AdEvent fakeEvent = new AdEvent() {
            @Override
            public Ad getAd() {
                return streamManager.getCurrentAd();
            }

            @Override
            public Map<String, String> getAdData() {
                return null;
            }

            @Override
            public AdEventType getType() {
                return AdEventType.RESUMED;
            }
        };
        onAdEvent(fakeEvent);
    }

    public interface LogListener {
        void onLog(String text);
    }

    public interface UrlCallback {
        void onStreamUrl(UrlResult result);
    }

    /**
     * onBeforeSeek runs just before a snapback seek, and onFallback runs on an ad error.
     */
    public interface StreamCallback {
        void onFallback();
        void onBeforeSeek();
    }
}
