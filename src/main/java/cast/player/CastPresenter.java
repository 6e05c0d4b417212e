/*
 * Moves playback between the local web player and a cast device. The MediaRouter callback records
 * the route name and gives the cast provider the local provider's id; the session callbacks then
 * gate casting by licence, load the current item into the cast provider, show a "casting to"
 * overlay and hook the remote status callback, and switchToPlayer reverses this when the session
 * ends. The remote callback turns receiver states into playback events, local-player stops and
 * timer changes. Caption and playlist events keep the subtitle track and per-item flags used at
 * the handover. playerManager is a public field the constructor does not set, and every callback
 * reads it.
 */
package cast.player;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import config.LicenseInfo;

import app.license.Feature;
import app.license.LicenseManager;

import player.bridge.TimerControl;
import player.bridge.PlaybackEvent;
import player.bridge.PlayerEnv;
import player.bridge.Timestamp;
import player.bridge.WebPlayer;

import eventbus.EventBus;

import events.CaptionEvent;
import events.PlaylistEvent;

import playlist.Segment;

import streams.StreamTypeResolver;

import tracks.TextTrack;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import player.ads.PlaybackProvider;
import player.ads.ProviderType;

import app.model.CaptionsRequest;
import app.model.CountValue;
import app.model.IndexedRef;

import com.obrivia.communityconnect.R;

import listeners.CaptionsListener;
import listeners.PlaylistListener;

import androidx.mediarouter.media.MediaRouter;

import util.TrackUtils;

import ui.ControlsView;
import ui.UiController;

public final class CastPresenter implements PlaylistListener, CaptionsListener {
    public final MediaRouter mediaRouter;
    public final CastContext castContext;
    private final PlaybackProvider castProvider;
    private final UiController uiController;
    private final ControlsView controls;
    private final ViewGroup rootView;
    private final PlayerEnv stateProvider;
    private final Context context;
    public WebPlayer playerManager;
    private PlaybackProvider activeProvider;
    private String title;
    private ViewGroup overlay;
    /**
     * Track index taken from caption events or from the web player's getCurrentCaptions; 0 or less
     * makes CastRemotePlayer clear all text tracks.
     */
    private int subtitleTrack = 0;
    /**
     * Set by any captions request for the current item and cleared by onPlaylistItem;
     * restoreCaptions reads it when returning to local playback.
     */
    private boolean pendingSubtitles = false;
    /**
     * Ensures the subtitle track is pushed to the receiver only once per item.
     */
    private boolean subtitlesApplied = false;
    /**
     * Limits the JavaScript captions query to once per item.
     */
    private boolean captionsRequested = false;
    private WebView webView;
    private final TimerControl timeUpdater;
    // Previous cast state, to prevent sending duplicate events
    private int lastCastState;
    // Listener for remote events (pausing, playing, buffering)
    private final com.google.android.gms.cast.framework.media.RemoteMediaClient.Callback remoteListener =
            new com.google.android.gms.cast.framework.media.RemoteMediaClient.Callback() {
                @Override
                public final void onStatusUpdated() {
                    MediaStatus status = castContext.getSessionManager()
                            .getCurrentCastSession()
                            .getRemoteMediaClient()
                            .getMediaStatus();

                    // lastCastState starts at 0, so the first status with a nonzero player state
                    // is always handled; repeats of the same state are ignored.
                    if (status == null || lastCastState == status.getPlayerState()) {
                        return;
                    }
                    lastCastState = status.getPlayerState();

                    boolean remoteActive;
                    if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
                        // Paused, playing and buffering are posted under castProvider's id.
                        playerManager.sendState(castProvider.getProviderId(), PlaybackEvent.PAUSED);
                    } else if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        playerManager.sendState(castProvider.getProviderId(), PlaybackEvent.PLAYING);
                        // The subtitle track is pushed once per item, on the first playing state.
                        // onPlaylistItem clears the flag for the next item.
                        if (!subtitlesApplied) {
                            castProvider.setSubtitlesTrack(subtitleTrack);
                            subtitlesApplied = true;
                        }
                    } else if (status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                        playerManager.sendState(castProvider.getProviderId(), PlaybackEvent.BUFFERING);
                    } else if (status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                        int idleReason = status.getIdleReason();
                        // This is the shared player environment's state, not the receiver's, so
                        // COMPLETE is only posted while the local side still believes it is
                        // playing.
                        Timestamp state = playerManager.getPlayerEnv().getState();
                        // COMPLETE is posted only for a finished item while the tracked cast state
                        // is still PLAYING. It uses the cast provider's id.
                        if (idleReason == MediaStatus.IDLE_REASON_FINISHED && state == Timestamp.PLAYING) {
                            PlaybackProvider provider = playerManager.getProvider(ProviderType.CAST_PROVIDER);
                            playerManager.sendState(provider.getProviderId(), PlaybackEvent.COMPLETE);
                        }
                    }

                    // Playing and buffering release the local player. Every other state hides its
                    // controls.
                    if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                            || status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                        remoteActive = true;
                    } else {
                        remoteActive = false;
                    }
                    if (remoteActive) {
                        // activeProvider is the local provider stored by onRouteSelected or
                        // onSessionStarted, and stopping it keeps both devices from playing at
                        // once.
                        activeProvider.stop();
                    } else {
                        playerManager.hideControls();
                    }
                    // The time updates run only while playing and stop for any other state.
                    if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        timeUpdater.startTimer();
                    } else {
                        timeUpdater.stopTimer();
                    }
                    // Passes every handled status on, whatever its state.
                    CastNotifier.notifyStatus(status);
                }
            };
    public final MediaRouter.Callback mediaRouterCallback =
            new MediaRouter.Callback() {
                @Override
                public final void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo route) {
                    // Read into the overlay text only when the overlay is first built; the built
                    // overlay is reused after that.
                    title = route.getName();
                    if (activeProvider == null) {
                        // Before any session has started, the local player provider is taken as
                        // the one being replaced.
                        activeProvider = playerManager.getProvider(ProviderType.PLAYER_PROVIDER);
                    }
                    PlaybackProvider castProvider = playerManager.getProvider(ProviderType.CAST_PROVIDER);
                    // The cast provider takes the local provider's id, so events it posts go to
                    // the same player id as local playback did.
                    if (!TextUtils.equals(castProvider.getProviderId(), activeProvider.getProviderId())) {
                        castProvider.setProviderId(activeProvider.getProviderId());
                    }
                }

                @Override
                public final void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo route, int reason) {
                    // Uses the same endCurrentSession(true) call as the license and load-failure
                    // paths.
                    castContext.getSessionManager().endCurrentSession(true);
                }
            };
    public boolean shouldResume;
    public final SessionManagerListener<CastSession> sessionManagerListener =
            new SessionManagerListener<CastSession>() {
                @Override
                public final void onSessionEnding(CastSession session) {
                }

                @Override
                public final void onSessionStartFailed(CastSession session, int error) {
                }

                @Override
                public final void onSessionEnded(CastSession session, int reason) {
                    // Any ended session, whatever the reason, returns playback to the local
                    // player.
                    switchToPlayer();
                }

                @Override
                public final void onSessionStarting(CastSession session) {
                    LicenseInfo licenseInfo = playerManager.getLicenseInfo();
                    // Casting is allowed by licence tier: an allowed start stops local playback,
                    // otherwise the session is ended before it starts.
                    if (LicenseManager.isFeatureAllowed(context, Feature.CASTING, licenseInfo.tier)) {
                        stopLocalPlayback();
                    } else {
                        castContext.getSessionManager().endCurrentSession(true);
                    }
                }

                @Override
                public final void onSessionResumed(CastSession session, boolean wasSuspended) {
                }

                @Override
                public final void onSessionResumeFailed(CastSession session, int error) {
                }

                @Override
                public final void onSessionSuspended(CastSession session, int error) {
                }

                @Override
                public final void onSessionStarted(CastSession session, String sessionId) {
                    // The UI is reset even when the presenter is already in cast mode and returns
                    // below.
                    uiController.reset();
                    ProviderType currentState = playerManager.getCurrentProviderType();
                    // Only a switch from local playback is handled, so a second start while
                    // casting does nothing.
                    if (currentState != ProviderType.PLAYER_PROVIDER) {
                        return; // We're already in cast mode
                    }

                    PlaybackProvider playerProvider = playerManager.getProvider(currentState);
                    if (playerProvider == null) {
                        return;
                    }

                    try {
                        // Store last active provider for later use
                        activeProvider = playerProvider;

                        // With a dedicated casting source there is no playlist index to use, and
                        // -1 skips the caption check below.
                        int currentIndex =
                                playerManager.getConfig().getCastingSource() != null
                                        ? -1
                                        : stateProvider.getIndex();

                        // Must run before setCurrentProviderType, because loadProvider reads the position and
                        // state from the local stateProvider.
                        loadProvider(playerProvider, castProvider);

                        if (currentIndex >= 0) {
                            updateCaptionsTracks(stateProvider.getSegmentAt(currentIndex));
                        }

                        // Set current state to cast
                        playerManager.setCurrentProviderType(ProviderType.CAST_PROVIDER);
                        controls.setVisible(true);
                        // Shows the "casting to" overlay over the root view; switchToPlayer
                        // removes it.
                        setOverlayVisible(true);

                        // Register remote listener
                        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient =
                                session.getRemoteMediaClient();
                        // Registered last, so receiver states arrive only after the provider type
                        // is already CAST_PROVIDER.
                        remoteMediaClient.registerCallback(remoteListener);
                    } catch (Throwable e) {
                        // Steps already done, such as the activeProvider assignment or setCurrentProviderType,
                        // are not undone before the session is ended.
                        Toast.makeText(context, R.string.cast_error, Toast.LENGTH_SHORT).show();
                        // Any failure in the handover shows a toast and ends the session, which
                        // leads back to switchToPlayer through onSessionEnded.
                        castContext.getSessionManager().endCurrentSession(true);
                    }
                }

                @Override
                public final void onSessionResuming(CastSession session, String sessionId) {
                }
            };

    public CastPresenter(
            Context context,
            PlayerEnv stateProvider,
            ViewGroup viewGroup,
            ControlsView controlsView,
            PlaybackProvider castProvider,
            UiController uiController,
            EventBus<CaptionEvent> captionsEventBus,
            EventBus<PlaylistEvent> playlistEventBus,
            WebView webView,
            TimerControl timeUpdater) {
        this.context = context;
        this.stateProvider = stateProvider;
        this.rootView = viewGroup;
        this.controls = controlsView;
        this.uiController = uiController;
        this.castProvider = castProvider;
        // Both are process-wide shared instances, so every presenter uses the same cast and
        // routing state.
        castContext = CastContext.getSharedInstance(context);
        mediaRouter = MediaRouter.getInstance(context);

        // This presenter receives captions-changed, captions-list and playlist-item events through
        // the listener interfaces it implements.
        captionsEventBus.addListener(CaptionEvent.CAPTIONS_CHANGED, this);
        captionsEventBus.addListener(CaptionEvent.CAPTIONS_LIST, this);
        playlistEventBus.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.webView = webView;
        this.timeUpdater = timeUpdater;
    }

    /** Behind the licence gate: the starting session takes over from local playback. */
    void stopLocalPlayback() {
        boolean playing;
        Timestamp state = stateProvider.getState();
        playing =
                state == Timestamp.PLAYING
                        || state == Timestamp.BUFFERING;
        // Buffering counts as playing, so a buffering local player is stopped too.
        if (playing) {
            activeProvider.stop();
        }
        // Read before the pause, so it reflects whether local playback could be resumed at the
        // moment casting started.
        shouldResume = stateProvider.isResumable();
        if (shouldResume) {
            playerManager.getUiScripts().getPlayerScripts().pause();
        }
    }

    /**
     * Loads an item into the given provider
     *
     * @param source The source provider
     * @param target The target provider
     */
    private void loadProvider(PlaybackProvider source, PlaybackProvider target) {
        // Stops time updates from the outgoing provider for the handover; the remote callback
        // restarts them once the receiver reports PLAYING.
        timeUpdater.stopTimer();

        // Position is in seconds: CastRemotePlayer.load multiplies by 1000, so 42.5 becomes 42500
        // ms.
        float offset = (float) stateProvider.getPosition();
        // Autoplay and ad tag are false and the rate is 1, so a changed playback speed is not
        // carried to the target; the current item's tracks are passed as JSON.
        target.load(
                source.getProviderId(),
                source.contentUrl,
                StreamTypeResolver.getSegmentType(source.sourceType),
                source.mediaConfig,
                TrackUtils.toJson(source.source.tracks),
                false,
                offset,
                false,
                1f);

        if (stateProvider.getState() == Timestamp.PLAYING) {
            // Disables the web UI controls while the handover happens during playback.
            playerManager.getUiScripts().setControlsEnabled(false);
        }
    }

    /** Calls setFullscreen(false) when the segment has no WebVTT captions track. */
    private void updateCaptionsTracks(Segment segment) {
        if (segment == null) {
            return;
        }
        boolean noVttTrack = true;
        // Stops at the first WebVTT track; a segment with no tracks at all also ends with
        // noVttTrack true.
        for (TextTrack textTrack : segment.getTracks()) {
            if (CastMediaUtils.isVttUrl(textTrack.getUrl())) {
                noVttTrack = false;
                break;
            }
        }
        if (noVttTrack) {
            playerManager.setFullscreen(false);
        }
    }

    private void setOverlayVisible(boolean visible) {
        if (visible) {
            if (overlay == null) {
                // The height is read when the overlay is first built; for a 700 px view the title
                // gets a 100 px top margin.
                int embedderHeight = rootView.getHeight();
                final RelativeLayout layout = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParams);

                // Title
                String titleText = context.getString(R.string.casting_to, title);

                TextView textView = new TextView(context);
                textView.setTextColor(Color.WHITE);
                textView.setText(titleText);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_TOP);
                params.setMargins(0, embedderHeight / 7, 0, 0);
                textView.setLayoutParams(params);
                // At 100 px or less the overlay is still added, only without the title text.
                if (embedderHeight > 100) {
                    layout.addView(textView);
                }
                overlay = layout;
            }
            // The cached overlay is added on every show and removed on hide, so the same view is
            // reused across sessions.
            rootView.addView(overlay);
        } else {
            rootView.removeView(overlay);
        }
    }

    /** Calls setFullscreen(true) when captions were listed for the current item. */
    private void restoreCaptions() {
        if (pendingSubtitles) {
            playerManager.setFullscreen(true);
        }
    }

    /** Switches local playback back on */
    public final void switchToPlayer() {
        ProviderType currentState = playerManager.getCurrentProviderType();
        // Returns early in local mode, so a second session end does not reload the item.
        if (currentState == ProviderType.PLAYER_PROVIDER) {
            return; // We're already in local mode
        }

        setOverlayVisible(false);

        // Set current state to local playback
        playerManager.setCurrentProviderType(ProviderType.PLAYER_PROVIDER);
        PlaybackProvider localProvider = playerManager.getProvider(ProviderType.PLAYER_PROVIDER);
        playerManager.sendSetup(playerManager.getConfig(), true);

        if (stateProvider.getState() == Timestamp.PLAYING) {
            // Playback that is live at the switch continues locally, so the saved resume request
            // is dropped and any ad is skipped.
            shouldResume = false;
            playerManager.skipAd();
        }
        // The local provider is loaded from the cast provider's item data, at the shared
        // environment's current position.
        loadProvider(castProvider, localProvider);
        // Turns fullscreen back on only if captions were requested for the current item.
        restoreCaptions();

        controls.setVisible(false);
    }

    @Override
    public final void onPlaylistItem(IndexedRef item) {
        // Resets all per-item caption flags, so the next item gets a fresh captions query and a
        // fresh subtitle push on its first PLAYING state.
        playerManager.clearPlaylistCallback();
        subtitlesApplied = false;
        if (playerManager.getCurrentProviderType() == ProviderType.CAST_PROVIDER) {
            // While casting, a new item without WebVTT captions turns fullscreen off as well.
            updateCaptionsTracks(item.getSegment());
        }
        captionsRequested = false;
        pendingSubtitles = false;
    }

    @Override
    public final void onCaptionsRequested(CaptionsRequest captionsRequest) {
        // Query the web player's current captions track once per item
        if (!captionsRequested) {
            captionsRequested = true;
            webView.evaluateJavascript(
                    "playerInstance.getCurrentCaptions()",
                    new ValueCallback<String>() {
                        @Override
                        public final void onReceiveValue(String value) {
                            // No current track (null) or a page not ready leaves the track as it is
                            try {
                                // The value arrives as a JSON result string, so "2" gives track 2,
                                // while a non-numeric or null result throws and keeps the previous
                                // track.
                                subtitleTrack = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }
                        }
                    });
        }
        // Set on every request, even when the JavaScript query is skipped.
        pendingSubtitles = true;
    }

    @Override
    public final void onSubtitleTrackChanged(CountValue value) {
        // A direct track change replaces whatever the JavaScript query set, and is used at the
        // next first PLAYING state.
        subtitleTrack = value.getValue();
    }
}
