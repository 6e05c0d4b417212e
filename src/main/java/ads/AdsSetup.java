/*
 * Picks one ad path from the config's ad source and the playlist, then wires it into the video
 * player once the player graph exists. Stream-tracked ads come first, then IMA (a VMAP source or
 * one owned by IMA), then the FW controller. attach must run before the playlist and error
 * callbacks can do anything, since those callbacks only act on controllers that attach created. A
 * playlist item may swap the stream controller's tracker. Setup errors, content errors and the
 * reset hook all lead to release, which stops whichever controllers exist.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import ads.dai.AdsController;
import ads.dai.AdsControllerFactory;
import ads.ima.ContentProgressAdapter;
import ads.ima.ImaAdsController;
import ads.ima.WebViewHierarchyListener;
import ads.model.AdSource;
import ads.model.ImaAdSource;
import ads.model.Vmap;
import ads.stream.AdTracker;
import com.longtailvideo.jwplayer.freewheel.FwController;
import app.media.Owner;
import app.model.ErrorPayload;
import app.model.IndexedRef;
import config.PlayerConfig;
import eventbus.EventBus;
import events.ContentEvent;
import listeners.PlaylistListener;
import listeners.SetupErrorListener;
import player.ads.AdsVideoPlayer;
import player.bridge.PlayerEnv;
import player.bridge.WebPlayer;
import player.core.PlayerApi;
import playlist.Segment;
import setup.ConfigBundle;
import ui.UiController;

import java.util.Collections;
import java.util.List;

/**
 * Sets up the ads a player config asks for: IMA ads for IMA advertising, the stitched-stream ads
 * controller for DAI settings on the config or an item, FreeWheel's controller for FW advertising. The player factory attaches the player
 * graph once it exists.
 */
public final class AdsSetup implements PlaylistListener, SetupErrorListener, AdsVideoPlayer.PlayerEventListener {

    /**
     * Resets the ads when the player hands playback over, e.g. to a cast session.
     */
    public final UiController adsConfig = new UiController() {
        // Delegates to release; when attach created nothing, this does nothing, because release
        // checks each controller for null.
        @Override
        public void reset() {
            release();
        }
    };
    private final Context context;
    private final ViewGroup adContainer;
    private final PlayerConfig config;
    private final ConfigBundle.Parts parts;
    /**
     * Only the IMA controller receives this bus; it is created along with the setup object.
     */
    private final EventBus<ContentEvent> contentEvents = new EventBus<>(ContentEvent.class);
    /**
     * Both controllers are handed the same immutable empty list of overlay views.
     */
    private final List<View> overlayViews = Collections.emptyList();
    /**
     * Null until attach takes the IMA path; release and the callbacks check for null before using
     * it.
     */
    public ImaAdsController imaAdsController;
    public AdsController adsController;

    public AdsSetup(Context context, ViewGroup adContainer, PlayerConfig config, ConfigBundle.Parts parts) {
        this.context = context;
        this.adContainer = adContainer;
        this.config = config;
        this.parts = parts;
    }

    /**
     * Creates the ads controllers the config asks for and hands them to the video player.
     */
    public void attach(AdsVideoPlayer videoPlayer, PlayerApi playerApi, PlayerEnv playerEnv, WebPlayer webPlayer,
                       Handler handler) {
        AdSource adSource = config.getAdSource();
        // Stream ads win when the config's source is an AdTracker or any playlist item has its own
        // tracker; in the second case the controller gets a null tracker until onPlaylistItem
        // supplies one.
        if (adSource instanceof AdTracker || hasStreamAds(config.getPlaylist())) {
            adsController = AdsControllerFactory.create(context, webPlayer, parts.events.playerEvents,
                    parts.events.adEvents, parts.events.playlistEvents, parts.events.timeEvents, adContainer,
                    playerApi, adSource instanceof AdTracker ? (AdTracker) adSource : null, overlayViews);
            videoPlayer.adsManager = adsController;
        } else if (adSource instanceof Vmap || adSource != null && adSource.getOwner() == Owner.IMA) {
            ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
            // A source's own IMA settings are used when it is an ImaAdSource and has them set;
            // otherwise the factory's default settings are used.
            ImaSdkSettings settings = adSource instanceof ImaAdSource && ((ImaAdSource) adSource).getImaSdkSettings() != null
                    ? ((ImaAdSource) adSource).getImaSdkSettings() : sdkFactory.createImaSdkSettings();
            imaAdsController = new ImaAdsController(context, sdkFactory, settings, new ContentProgressAdapter(playerApi),
                    adContainer, new WebViewHierarchyListener(adContainer), videoPlayer, playerApi, playerEnv, webPlayer,
                    parts.events.playerEvents, parts.events.adEvents, parts.events.playlistEvents, contentEvents,
                    null, overlayViews);
            final ImaAdsController controller = imaAdsController;
            // The scheduler reports cue point changes back through this same controller's
            // updateCuePoints.
            controller.initScheduler(adSource, config.getPlaylist(), handler, false, controller::updateCuePoints);
            videoPlayer.ads = imaAdsController;
        } else if (adSource != null && adSource.getOwner() == Owner.FW) {
            // A FW-owned source only gets a controller built over the player API; no container or
            // event buses are passed. A null source, or any other owner, attaches no ads
            // controller at all.
            videoPlayer.fwController = new FwController(playerApi);
        }
    }

    /**
     * True as soon as one segment carries an AdTracker; a null or empty playlist gives false.
     */
    private static boolean hasStreamAds(List<Segment> playlist) {
        if (playlist != null) {
            for (Segment segment : playlist) {
                if (segment.getAdTracker() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An item's own stream ad settings replace the stream controller's.
     */
    @Override
    public void onPlaylistItem(IndexedRef payload) {
        // Only the stream controller takes per-item trackers; an item without one keeps the
        // tracker set by an earlier item or by the config.
        if (adsController != null && payload.getSegment() != null && payload.getSegment().getAdTracker() != null) {
            adsController.tracker = payload.getSegment().getAdTracker();
        }
    }

    @Override
    public void onSetupError(ErrorPayload payload) {
        // A failed setup releases whatever attach made.
        release();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onBuffering() {
    }

    /**
     * A content error stops the ads too.
     */
    @Override
    public void onError(Exception e) {
        // release can run more than once, for example after a reset; each call releases whichever
        // controllers are non-null again.
        release();
    }

    /**
     * Stops both ads controllers; content then plays without ads.
     */
    public void release() {
        // Either controller may be null; a single attach sets at most one of them.
        if (imaAdsController != null) {
            imaAdsController.release();
        }
        if (adsController != null) {
            adsController.release();
        }
    }
}
