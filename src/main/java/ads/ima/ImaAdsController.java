/*
 * Drives IMA ads around the player's content, with one AdsLoader and AdsManager per ad request,
 * pausing content for a break and resuming or reloading it afterwards. initScheduler picks a
 * scheduler, which calls loadAds; loadAdsWithParams resets the previous request, builds a fresh
 * AdPlayer, event tracker, display container and request, and asks a new loader for ads.
 * pauseContent and onAdsManagerLoaded can arrive in either order, and the initRequested and
 * managerLoaded flags make whichever comes second call init on the manager. Ad events are acted on
 * only while contentPaused is set; the pause, resume and completion events save the content
 * position, decide whether content may resume, and hand back through loadAndPlayContent or
 * signalComplete.
 */
package ads.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import ads.model.AdSource;
import ads.model.Vmap;
import ads.params.AdQueryBuilder;
import ads.params.AdRequestParams;
import app.media.MediaId;
import app.model.DurationValue;
import app.model.IndexedRef;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.ContentEvent;
import events.PlayerEvent;
import events.PlaylistEvent;
import listeners.PlaybackListener;
import listeners.PlaylistListener;
import player.ads.PlaybackProvider;
import player.bridge.PlaybackEvent;
import player.bridge.PlayerEnv;
import player.bridge.Timestamp;
import player.bridge.WebPlayer;
import player.core.Playback;
import player.core.PlayerApi;
import playlist.Segment;
import streams.StreamTypeResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Configures the IMA SDK, loads ads and handles Ad control flow and events.
 */
public class ImaAdsController
        implements AdsLoader.AdsLoadedListener,
        PlaybackListener,
        PlaylistListener {

    private static final String TAG = "ImaAdsController";
    private final Context context;
    private final ImaSdkSettings sdkSettings;
    private final ImaSdkFactory sdkFactory;
    private final ViewGroup container;
    private final ContentProgressAdapter contentProgressProvider;
    private final WebViewHierarchyListener hierarchyListener;
    private final PlaybackProvider videoPlayer;
    private final PlayerApi playerApi;
    private final PlayerEnv stateTracker;
    private final WebPlayer webPlayer;
    private final EventBus<PlayerEvent> firstFrameBus;
    private final EventBus<AdBreakEvent> adBus;
    private final EventBus<PlaylistEvent> playlistBus;
    private final EventBus<ContentEvent> contentEventBus;
    public final AdsCallback adsCallback;
    public AdScheduler adSchedule;
    public AdPlayer adPlayer;
    public AdsManager adsManager;
    public AdsLoader adsLoader;
    /**
     * Views registered with each new display container as video-controls overlays; may be null.
     */
    private List<View> overlayViews;
    /**
     * Set when pauseContent ran before the manager loaded; onAdsManagerLoaded then calls init at
     * once.
     */
    private boolean initRequested;
    /**
     * Set when the manager loaded before pauseContent; pauseContent then calls init itself.
     * resetState clears both flags for each new request.
     */
    private boolean managerLoaded;
    private String contentUrl;
    /**
     * Gate for the ad event listener and for pauseContent, which acts only once per request until
     * resetState clears it.
     */
    boolean contentPaused;
    /**
     * When false, CONTENT_PAUSE_REQUESTED skips saving the position and always allows resuming.
     */
    boolean trackContentTime;
    /**
     * Decides in loadAndPlayContent whether content is resumed at all after ads.
     */
    private boolean resumeAllowed;
    /**
     * Content position in ms saved when content stops for ads; loadAndPlayContent reloads from
     * here when the player no longer holds the content.
     */
    private long savedContentTime;
    private Map<String, String> adParams;
    private String adOffset;
    private AdsRequest adsRequest;
    private MediaId adPosition;
    private ImaAdEventTracker eventTracker;
    private final AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public final void onAdEvent(AdEvent adEvent) {
            AdEvent.AdEventType type = adEvent.getType();

            // Events arriving while content is not paused are dropped entirely, including LOADED,
            // so the manager is not started.
            boolean allowEvent = contentPaused;
            if (allowEvent) {
                Objects.toString(type);
                eventTracker.handleAdEvent(adEvent, adPosition, adOffset);
            }

            if (allowEvent) {
                switch (type) {
                    case LOADED:
                        // LOADED follows init, so the ads are started right away.
                        adsManager.start();
                        break;
                    case RESUMED:
                        adPlayer.onAdResumed();
                        break;
                    case CONTENT_PAUSE_REQUESTED:
                        if (trackContentTime) {
                            saveContentState();
                            long contentDuration = videoPlayer.getDuration();
                            // Content counts as resumable if its duration is unknown (negative),
                            // if more than a second remains, or if autoplay is on. With 600000 ms,
                            // a position of 300000 qualifies but 599500 does not, since it is not
                            // below 599000; the scheduler may still allow resuming.
                            boolean contentResumable = contentDuration < 0
                                    || savedContentTime < contentDuration - 1000 || videoPlayer.autoPlay;
                            resumeAllowed = (contentResumable || adSchedule.resumesContent());
                        } else {
                            resumeAllowed = true;
                        }
                        // Controls are disabled only while an item is active;
                        // enableControls re-enables them.
                        playerApi.setAdMode(true);
                        if (stateTracker.isItemActive()) {
                            webPlayer.getUiScripts().setControlsEnabled(false);
                        }
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        // A pending stream break keeps content stopped and controls disabled;
                        // otherwise content resumes only if the scheduler says so, and controls
                        // come back either way.
                        boolean breakPending = isBreakPending();
                        boolean resumesContent = adSchedule.resumesContent();
                        if (resumesContent && !breakPending) {
                            loadAndPlayContent();
                        }

                        if (!breakPending) {
                            enableControls();
                        }
                        break;
                    case ALL_ADS_COMPLETED:
                        if (adsManager != null) {
                            // The finished manager is destroyed and cleared, so pauseAd and
                            // resumeAd ignore it until the next one loads.
                            adsManager.destroy();
                            adsManager = null;
                        }

                        adSchedule.onAllAdsCompleted();

                        boolean postrollPending = adSchedule.hasPendingPostroll();
                        boolean postrollActive = adSchedule.isPostrollActive();
                        // A postroll that just played with none left means the content is over, so
                        // COMPLETE is sent to the player instead of reloading content; any other
                        // case returns to the content.
                        if (!postrollPending && postrollActive) {
                            signalComplete();
                        } else {
                            loadAndPlayContent();
                        }
                        break;
                }
            }
        }
    };
    private final AdErrorEvent.AdErrorListener adErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public final void onAdError(AdErrorEvent adErrorEvent) {
            // Error handling order: the tracker counts the error as an ended ad, the scheduler is
            // told, controls come back, then the player state decides how content continues.
            eventTracker.onAdError(adErrorEvent);

            adSchedule.onAdError();

            Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
            enableControls();

            Playback playback = playerApi.getPlayback();
            Timestamp state = webPlayer.getPlayerEnv().getState();
            // Nothing to restore after content has completed.
            if (state == Timestamp.COMPLETE) {
                return;
            }

            if (state == Timestamp.BUFFERING || state == Timestamp.PLAYING) {
                // While content is buffering or playing, a known content URL is saved and resumed
                // if the scheduler allows; with no content URL the player moves on to the next
                // item.
                if (videoPlayer.contentUrl != null) {
                    saveContentState();
                    if (adSchedule.resumesContent()) {
                        loadAndPlayContent();
                    }
                } else {
                    webPlayer.next();
                }
            } else if (playback == null || !isSameContentSource()) {
                return;
            } else if (playback.getCurrentPosition() > 0) {
                // Content already underway simply continues.
                playback.setPlayWhenReady(true);
            } else {
                // Content that has not started is marked paused, which lets later ad events
                // through the listener and turns pauseContent into a no-op.
                contentPaused = true;
            }
        }
    };

    public ImaAdsController(Context context, ImaSdkFactory sdkFactory, ImaSdkSettings sdkSettings,
                            ContentProgressAdapter contentProgressProvider, ViewGroup container,
                            WebViewHierarchyListener hierarchyListener, PlaybackProvider videoPlayer,
                            PlayerApi playerApi, PlayerEnv stateTracker, WebPlayer webPlayer,
                            EventBus<PlayerEvent> firstFrameBus, EventBus<AdBreakEvent> adBus,
                            EventBus<PlaylistEvent> playlistBus,
                            EventBus<ContentEvent> contentEventBus, AdsCallback adsCallback,
                            List<View> overlayViews) {
        // Both start true, so by default pauses save the position and resumes are allowed.
        trackContentTime = true;
        resumeAllowed = true;

        this.context = context;
        this.sdkSettings = sdkSettings;
        this.sdkFactory = sdkFactory;
        this.container = container;
        this.contentProgressProvider = contentProgressProvider;
        this.hierarchyListener = hierarchyListener;
        this.videoPlayer = videoPlayer;
        this.playerApi = playerApi;
        this.stateTracker = stateTracker;
        this.webPlayer = webPlayer;
        this.firstFrameBus = firstFrameBus;
        this.adBus = adBus;
        this.playlistBus = playlistBus;
        this.contentEventBus = contentEventBus;
        // Playlist items and first frames toggle the UI's waiting-for-first-frame mark; release
        // removes both listeners.
        playlistBus.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        firstFrameBus.addListener(PlayerEvent.FIRST_FRAME, this);
        this.adsCallback = adsCallback;
        this.overlayViews = overlayViews;
        if (hierarchyListener != null) {
            // Lets resetState and release remove the WebView added to the ad container.
            container.setOnHierarchyChangeListener(hierarchyListener);
        }
    }

    private void enableControls() {
        // Controls are touched only while an item is active, matching how they were disabled.
        if (stateTracker.isItemActive()) {
            webPlayer.getUiScripts().setControlsEnabled(true);
        }
    }

    private void notifyAdsEnded() {
        if (adsCallback != null) {
            adsCallback.onAdsEnded();
        }
    }

    private boolean isBreakPending() {
        // Only the stream scheduler can have a break pending; the playlist scheduler always yields
        // false.
        if (adSchedule instanceof ImaStreamScheduler) {
            ImaStreamScheduler streamScheduler = (ImaStreamScheduler) adSchedule;
            if (streamScheduler.isAdBreakPending()) {
                return true;
            }
        }
        return false;
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(adErrorListener);
            // Listeners come off the old loader before it is replaced, so its events no longer
            // reach this controller.
            adsLoader.removeAdsLoadedListener(this);
            adsLoader = null;
        }
    }

    private boolean isSameContentSource() {
        // Null-safe comparison of the player's current file with the content URL; two nulls count
        // as the same source.
        return TextUtils.equals(playerApi.getCurrentFile(), videoPlayer.contentUrl);
    }

    private void resetState() {
        if (hierarchyListener != null) {
            hierarchyListener.removeWebView();
        }

        // Clears the init handshake and the pause gate so the new request starts fresh.
        initRequested = managerLoaded = false;
        contentPaused = false;

        // The position is kept while a stream break is pending so content can resume where it
        // stopped.
        if (!isBreakPending()) {
            savedContentTime = 0;
        }

        if (adsLoader != null) {
            // The old loader is told content is complete before a new one replaces it.
            adsLoader.contentComplete();
        }

        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }

        // The next request brings its own tracker; the old one stops hearing breaks.
        if (eventTracker != null) {
            eventTracker.adBreakTimer.release();
        }
    }

    /**
     * Saves the playback state of the current video
     */
    private void saveContentState() {
        contentUrl = videoPlayer.contentUrl;
        // Content stopped for a break has no position left: the one saved as it stopped stays.
        if (isSameContentSource()) {
            savedContentTime = videoPlayer.getCurrentPosition();
        }
        // Custom parameters are saved with the URL so a reload rebuilds the same query.
        adParams = videoPlayer.customParams;
    }

    /**
     * Resumes the content after ads, or reloads it at the saved position
     */
    private void loadAndPlayContent() {
        if (adSchedule.isPrerollActive()) {
            // After a preroll the playlist callback is registered before content starts.
            webPlayer.registerPlaylistCallback();
        }

        webPlayer.setLoading(true);
        webPlayer.hideCaptions();

        contentUrl = videoPlayer.contentUrl;
        // No content URL or a refused resume leaves content stopped and adsCallback not notified.
        boolean resumeContent = contentUrl != null && resumeAllowed;
        if (resumeContent) {
            Playback playback = playerApi.getPlayback();
            if (playback == null || !isSameContentSource()) {
                // The player takes seconds: 12500 ms saved becomes 12.5.
                float seconds = (float) savedContentTime / 1000;
                boolean mute = videoPlayer.config.isMuted();
                // The autoplay flag passed to load is off after a preroll; play() is called next
                // regardless.
                boolean autoplay = videoPlayer.autoPlay && !adSchedule.isPrerollActive();
                videoPlayer.load(videoPlayer.getProviderId(), contentUrl,
                        StreamTypeResolver.resolve(Uri.parse(contentUrl)), videoPlayer.mediaConfig,
                        AdQueryBuilder.build(adParams), autoplay, seconds, mute, 1.0F);
                videoPlayer.play();
                notifyAdsEnded();
            } else {
                // The same content is still loaded, so it just continues from where it paused.
                playback.setPlayWhenReady(true);
                notifyAdsEnded();
            }
        }
    }

    /**
     * Stops and releases the IMA SDK objects and listeners
     */
    public final void release() {
        // Controls come back first; bus listeners go, the loader is told content is complete
        // before its listeners go, then the manager, web view, scheduler, ad player, timer,
        // request and progress link are released.
        enableControls();
        webPlayer.setLoading(true);
        playlistBus.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        firstFrameBus.removeListener(PlayerEvent.FIRST_FRAME, this);

        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(adErrorListener);
            adsLoader.removeAdsLoadedListener(this);
        }

        if (adsManager != null) {
            adsManager.removeAdEventListener(adEventListener);
            adsManager.removeAdErrorListener(adErrorListener);
            adsManager.destroy();
            adsManager = null;
        }

        if (hierarchyListener != null) {
            hierarchyListener.removeWebView();
        }
        if (adSchedule != null) {
            adSchedule.release();
            adSchedule = null;
        }

        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }

        if (eventTracker != null) {
            eventTracker.adBreakTimer.release();
            eventTracker = null;
        }

        if (adsRequest != null) {
            adsRequest.setContentProgressProvider(null);
            adsRequest = null;
        }

        if (contentProgressProvider != null) {
            // Without the AdPlayer the progress adapter no longer treats an ad as playing.
            contentProgressProvider.adPlayer = null;
        }
    }

    /**
     * Sends a COMPLETE callback for the current provider to the player.
     */
    public final void signalComplete() {
        webPlayer.sendState(videoPlayer.getProviderId(), PlaybackEvent.COMPLETE);
    }

    /**
     * Marks the new playlist item on the player UI
     */
    @Override
    public void onPlaylistItem(IndexedRef ref) {
        webPlayer.getUiScripts().setWaitingForFirstFrame(true);
    }

    /**
     * Pauses the content and initializes the AdsManager, or requests initialization once it has
     * loaded.
     */
    public final void pauseContent() {
        if (!contentPaused) {
            // The flag is set before pausing so a second call during the same break does nothing.
            contentPaused = true;
            videoPlayer.pause();
            // Content resumes after the break where it stopped here.
            saveContentState();
            webPlayer.stop();
            if (managerLoaded) {
                // Manager already loaded: init now; otherwise onAdsManagerLoaded calls init when
                // it arrives.
                adsManager.init();
            } else {
                initRequested = true;
            }
        }
    }

    /**
     * Initializes scheduling and the correct ad apis.
     *
     * @param adSource the adSource
     * @param segments the segments
     */
    public final void initScheduler(AdSource adSource, List<Segment> segments, Handler progressHandler,
                                    boolean startAtZero,
                                    SchedulerCallback schedulerCallback) {
        // VMAP sources use the playlist scheduler; every other source uses the stream scheduler,
        // which starts at 0 when startAtZero is set.
        if (adSource instanceof Vmap) {
            adSchedule = new ImaPlaylistScheduler(this, playlistBus);
            adSchedule.schedule(adSource, segments);
        } else {
            ImaStreamScheduler streamScheduler =
                    new ImaStreamScheduler(this, contentProgressProvider, videoPlayer, adBus,
                            playlistBus, progressHandler,
                            schedulerCallback);
            adSchedule = streamScheduler;
            adSchedule.schedule(adSource, segments);
            if (startAtZero) {
                streamScheduler.start(0);
            }
        }
    }

    /**
     * Load and initialize the adUrl.
     *
     * @param adUrl to fetch the ads from
     */
    protected final void loadAds(String adUrl, MediaId adPosition, String adOffset) {
        loadAdsWithParams(adUrl, adPosition, adOffset, null);
    }

    /**
     * Load and initialize the adUrl.
     *
     * @param adUrl to fetch the ads from
     */
    protected final void loadAdsWithParams(String adUrl, MediaId adPosition, String adOffset, Map<String,
            String> parameters) {
        // Resetting first releases the previous request's AdPlayer and timer and clears the pause
        // gate, so content must be paused again for the new ads.
        resetState();

        adPlayer = new AdPlayer(playerApi, webPlayer);
        // The tracker registers itself on this AdPlayer; both belong to this request only.
        eventTracker = new ImaAdEventTracker(adUrl, webPlayer, adBus, contentEventBus, adPlayer, adPosition);

        this.adPosition = adPosition;
        this.adOffset = adOffset;

        // selected Ad source configuration
        AdDisplayContainer displayContainer = ImaSdkFactory.createAdDisplayContainer
                (container, adPlayer);
        if (overlayViews != null) {
            for (View overlayView : overlayViews) {
                displayContainer.registerVideoControlsOverlay(overlayView);
            }
        }

        adsRequest = sdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(adUrl);
        // The progress adapter reports not-ready while this request's ad plays.
        contentProgressProvider.adPlayer = adPlayer;
        adsRequest.setContentProgressProvider(contentProgressProvider);
        AdRequestParams.apply(adsRequest, parameters);

        // IMA sdk configuration
        releaseAdsLoader();
        // A new loader per request, using the display container built above; listeners are added
        // before requestAds so no result is missed.
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, displayContainer);
        adsLoader.addAdErrorListener(adErrorListener);
        adsLoader.addAdsLoadedListener(this);
        // IMA is told whether the ad starts muted, following the player's mute setting.
        adsRequest.setAdWillPlayMuted(videoPlayer.config.isMuted());

        // Request the ads
        adsLoader.requestAds(adsRequest);
    }

    /**
     * Set scheduled cue points.
     */
    public final void updateCuePoints(List<Float> cuePoints) {
        webPlayer.setCuePoints(cuePoints);
    }

    /**
     * @return true if an Ad is currently playing
     */
    public final boolean isAdPlaying() {
        return adPlayer != null && adPlayer.adPlaying;
    }

    /**
     * Clears the playlist item loading mark on the player UI once the first frame is shown
     */
    @Override
    public void onFirstFrame(DurationValue durationValue) {
        webPlayer.getUiScripts().setWaitingForFirstFrame(false);
    }

    /**
     * Pause an ad if one is playing.
     */
    public final void pauseAd() {
        // Pause and resume act only while a manager exists and its ad is playing.
        if (adsManager != null && isAdPlaying()) {
            adsManager.pause();
        }
    }

    /**
     * Registers the listeners on the loaded AdsManager, passes its cue points to the scheduler and
     * initializes it if that was already requested.
     *
     * @param adsManagerLoadedEvent event
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // A manager left by a break that ended on an error is let go before the new one
        if (adsManager != null) {
            adsManager.removeAdEventListener(adEventListener);
            adsManager.removeAdErrorListener(adErrorListener);
            adsManager.destroy();
        }
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(adErrorListener);
        adsManager.addAdEventListener(adEventListener);
        // Cue points go to the scheduler, which may filter them before they reach the player's
        // timeline.
        adSchedule.setCuePoints(adsManager.getAdCuePoints());

        // If pauseContent already asked, init runs now; otherwise the flag lets pauseContent run
        // it later.
        if (initRequested) {
            adsManager.init();
        } else {
            managerLoaded = true;
        }
    }

    /**
     * Resume ads from the pause state if any ad was loaded and playing
     */
    public final void resumeAd() {
        if (adsManager != null && isAdPlaying()) {
            adsManager.resume();
        }
    }

    /**
     * Clear currently configured cue points.
     */
    public final void clearCuePoints() {
        webPlayer.setCuePoints(Collections.<Float>emptyList());
    }
}
