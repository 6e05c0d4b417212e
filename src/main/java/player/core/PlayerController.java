/*
 * Owns at most one player at a time. startPlayer builds a media source, DRM manager, track
 * selector and player for a url, wraps them in a Playback, and wires this controller in as a
 * playback and cue listener. release tears the player down and clears the host callbacks'
 * reference to it. When audio capabilities change, the player is restarted with the same position,
 * volume and play state. The controller also feeds cues into a SubtitleView added over the player
 * view, styles and pads that view from config, and handles ad events by pausing, resuming or
 * finally releasing. A released flag, set when an ad completes, makes later startPlayer calls
 * return without building anything.
 */
package player.core;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.player.ExoPlayerSettings;

import player.bridge.EventListener;
import player.bridge.PlayerEnv;
import player.bridge.WebPlayer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import app.model.BooleanPayload;
import app.model.NamedEndpoints;

import configuration.CaptionsConfig;
import config.PlayerConfig;

import eventbus.EventBus;

import events.AdBreakEvent;
import events.ViewEventType;

import handlers.ErrorListener;
import handlers.PlayerStateListener;

import player.events.CueListener;
import player.events.PlaybackListener;
import playback.ExoPlayerPlayback;

import playlist.Segment;
import playlist.SegmentSource;

import utils.ColorUtil;

public class PlayerController implements AudioCapabilitiesReceiver.Listener, EventListener,
        ErrorListener, PlayerStateListener, CueListener, PlaybackListener, PlayerApi {
    /**
     * Host-side hooks called through each player's lifecycle: prepare before anything is built,
     * setPlayback and attachSurface once the playback exists, onPlayerReady just before start, and
     * release after teardown.
     */
    public interface PlayerCallbacks {
        void prepare();
        void release(boolean notifyJavaScript);
        void attachSurface();
        void onPlayerReady();
        void hideOverlay();
        void resume();
        void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio);
        void pause();
        void setPlayback(Playback playback);
    }


    /**
     * One instance is shared by all controllers and installed as the process-wide default cookie
     * handler, so HTTP connections keep cookies only from the server that set them.
     */
    private static final CookieManager COOKIE_MANAGER;
    static {
        COOKIE_MANAGER = new CookieManager();
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private ExoPlayerSettings settings;

    private final Handler handler;
    private final PlayerEnv playerEnv;
    private final JWPlayerView jwPlayerView;
    private final AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private final Context context;
    private EventBus<ViewEventType> eventDispatcher;

    private WebPlayer eventTarget;
    private Playback player;
    private String currentUrl;
    private Map<String, String> headers;
    /**
     * Copy-on-write, so a listener can add or remove listeners while onPlaybackCreated is being
     * delivered.
     */
    private Set<player.events.PlayerCallbacks> listeners = new CopyOnWriteArraySet<>();

    private AnalyticsListener analyticsListener;
    private SubtitleView subtitleView;


    private boolean active;
    private PlayerCallbacks callbacks;

    public PlayerController(Context context, JWPlayerView jwPlayerView, Handler handler, PlayerEnv playerEnv,
                            ExoPlayerSettings settings,
                            EventBus<AdBreakEvent> adEvents, EventBus<ViewEventType> eventDispatcher,
                            PlayerController.PlayerCallbacks callbacks) {
        this.context = context;
        this.jwPlayerView = jwPlayerView;
        this.handler = handler;
        this.playerEnv = playerEnv;
        this.settings = settings;
        this.eventDispatcher = eventDispatcher;
        this.callbacks = callbacks;
        this.audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        // Registers the audio capabilities receiver, so a capability change can restart a running
        // player at any time while the controller is active.
        setActive(true);

        // Installs the cookie manager only when a different handler is the default, and replaces
        // that handler.
        if (CookieHandler.getDefault() != COOKIE_MANAGER) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }

        // The ad subscription is made once per controller, unlike the control bar subscription,
        // which startPlayer adds and release removes.
        adEvents.addListener(AdBreakEvent.AD_PLAY, this);
    }

    /**
     * Static, so all controllers share this flag. Any DRM key or provisioning request sets it and
     * any release clears it; while it is set, onAdPause does not pause.
     */
    private static boolean drmKeysLoaded = false;

    // Failures while setting up DRM are ignored
    private static DrmSessionManager createDrmSessionManager(MediaDrmCallback drmCallback) {
        // Returns null if creation throws. Its events reach the media source listener through the
        // media source (addDrmEventListener).
        DefaultDrmSessionManager drmSessionManager = null;
        try {
            drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(drmCallback);
        } catch (Throwable ignored) {}
        return drmSessionManager;
    }

    /**
     * Finds the DRM handler for a url in the configured playlist. A segment matches when its own
     * file, or any of its source files, equals the url ignoring case, and the first match wins.
     * Returns null when there is no playlist or nothing matches.
     */
    private MediaDrmCallback createDrmCallback(String url) {
        List<Segment> protectionSegments = this.playerEnv.config.getPlaylist();
        if (protectionSegments != null) {
            //iterate through Segments to find the one that matches current playlist Item by file/sources
            for (Segment s : protectionSegments) {
                // Example: a segment file of "A.MPD" matches the url "a.mpd". A segment without a
                // file is still checked through its sources.
                if (s.getFile() != null && s.getFile().equalsIgnoreCase(url)) {
                    return new DrmCallbackWrapper(s.getDrmHandler(), PlayerController::onDrmKeysLoaded);
                }
                // Otherwise match the stream url against the segment's sources
                for (SegmentSource r : s.getSources()) {
                    // The url is the receiver here, so a source with a null file simply fails to
                    // match.
                    if (url.equalsIgnoreCase(r.getFile())) {
                        return new DrmCallbackWrapper(s.getDrmHandler(), PlayerController::onDrmKeysLoaded);
                    }
                }
            }
        }
        return null;
    }

    private static void onDrmKeysLoaded(UUID scheme, byte[] sessionId) {
        drmKeysLoaded = true;
    }

    private boolean controlBarVisible;

    /**
     * Posting hands the cues to the handler's thread in arrival order. The subtitle view is
     * created on that same thread, so the view is only touched there.
     */
    private void postCues(final List<Cue> cues) {
        handler.post(() -> applyCues(cues));
    }


    /**
     * Acts only on a real change, so register() and unregister() are never called twice in a row
     * for the same state.
     */
    private void setActive(boolean active) {
        if (active && !this.active) {
            this.audioCapabilitiesReceiver.register();
            this.active = true;
        } else if (!active && this.active) {
            this.audioCapabilitiesReceiver.unregister();
            this.active = false;
        }
    }

    /**
     * Cues are dropped until the posted task has created the subtitle view; null cues clear the
     * view.
     */
    private void applyCues(List cues) {
        if (this.subtitleView != null) {
            this.eventTarget.setListener(this);
            this.subtitleView.setCues(cues);
       }
    }

    @Override
    public void onPlayerError(NamedEndpoints namedEndpoints) {
    }

    @Override
    public void onTracksChanged(BooleanPayload payload) {
        // Remembers whether the control bar is shown; setSubtitleBottomPadding uses this to choose
        // the caption offset.
        this.controlBarVisible = payload.getFlag();
        this.eventTarget.setListener(this);
    }

    private void addSubtitleView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.subtitleView = new SubtitleView(this.context);
        this.subtitleView.setLayoutParams(layoutParams);
        // Index 1 draws the captions above the view's first child and below any later children.
        this.jwPlayerView.addView(this.subtitleView, 1);
    }

    @Override
    public final String getCurrentFile() {
        return currentUrl;
    }

    @Override
    public final Playback startPlayer(String uri, boolean autostart, long seekTo, boolean fromJavaScript,int type, Map<String, String> headers, float volume) {
        // After an ad completion has released the controller, this returns the current player,
        // which release has set to null, and builds nothing.
        if (released) {
            return player;
        }

        // The previous player must be released first; this check turns a missed release into an
        // exception instead of two live players.
        if (player != null) {
            throw new IllegalStateException("There is still an active player for this MediaPlayerController!");
        }

        currentUrl = uri;
        this.headers = headers;

        callbacks.prepare();

        // Create the subtitle view on the handler's thread
        if (this.subtitleView == null) handler.post(this::addSubtitleView);

        final MediaDrmCallback drmCallback = createDrmCallback(uri);

        boolean allowCrossProtocolRedirects = playerEnv.config.allowsCrossProtocolRedirects();
        // A new bandwidth meter and track selector are made for each start; the media source
        // listener, the player and the Playback wrapper all share the same selector.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());

        MediaSourceListener eventListener = new MediaSourceListener(trackSelector);
        DrmSessionManager drmSessionManager = PlayerController.createDrmSessionManager(drmCallback);
        MediaSource mediaSource;
        Uri u = Uri.parse(uri);
        if (type == -1) {
            // Infer the type from the url: 0 = SmoothStreaming, 1 = DASH, 2 = HLS, 3 = other
            switch (Util.inferContentType(u)) {
                case C.TYPE_DASH:
                    type = 1;
                    break;
                case C.TYPE_SS:
                    type = 0;
                    break;
                case C.TYPE_HLS:
                    type = 2;
                    break;
                default:
                    type = 3;
                    break;
            }
        }

        DataSource.Factory dataSourceFactory;
        if (u!=null && u.toString().startsWith("asset:///")) {
            dataSourceFactory = new ContextDataSourceFactory(this.context);
        } else {
            dataSourceFactory = DataSourceFactories.create(
                    context,
                    headers,
                    bandwidthMeter,
                    allowCrossProtocolRedirects
            );
        }

        switch (type) {
            case 0:
                // For SmoothStreaming and DASH, chunks load through the metered factory, while the
                // manifest loads through a second factory with no bandwidth meter, so manifest
                // downloads do not feed the bandwidth estimate.
                mediaSource = new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        DataSourceFactories.create(
                                context,
                                headers,
                                null,
                                allowCrossProtocolRedirects
                        )
                        ).setDrmSessionManager(drmSessionManager).createMediaSource(
                        u);
                break;
            case 1:
                DefaultDashChunkSource.Factory dashFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
                mediaSource = new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                        dashFactory,
                        DataSourceFactories.create(
                                context,
                                headers,
                                null,
                                allowCrossProtocolRedirects
                        )
                ).setDrmSessionManager(drmSessionManager).createMediaSource(
                        u);
                break;
            case 2:
                // HLS has no separate manifest factory; whether chunkless preparation is allowed
                // comes from the player settings.
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(this.settings.isChunkLessPreparationEnabled())
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(u);
                break;
            case 3:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(u);
                break;

            // A caller-given type outside 0 to 3 reaches this branch and throws before any player
            // is built.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        // Media source and DRM events arrive on the controller's handler.
        mediaSource.addEventListener(handler, eventListener);
        mediaSource.addDrmEventListener(handler, eventListener);

        // The load control comes from the settings, so the buffering policy is configured outside
        // this class.
        LoadControl defaultLoadControl = settings.getLoadControl();
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(defaultLoadControl)
                .build();
        exoPlayer.setMediaSource(mediaSource);

        // Constructing the EventForwarder registers it and the media source listener on the new
        // player before any listener is added through the registry.
        this.player = new ExoPlayerPlayback(
                exoPlayer,
                new EventForwarder(exoPlayer, eventListener),
                trackSelector
        );

        // The new playback is reported first, then the surface is attached, before playWhenReady
        // is applied.
        callbacks.setPlayback(this.player);
        callbacks.attachSurface();

        // Volume and play-when-ready are applied before prepare or seek, so playback begins in the
        // requested state. An analytics listener stored earlier by setAnalyticsListener is
        // attached here.
        this.player.setVolume(volume);
        this.player.setPlayWhenReady(autostart);
        this.player.getListenerRegistry().addPlaybackListener(this);
        this.player.getListenerRegistry().addCueListener(this);
        if (this.analyticsListener != null) {
            this.player.getListenerRegistry().addAnalyticsListener(analyticsListener);
        }

        // A positive position goes through seekTo instead of prepare; a position of 0 or less
        // calls prepare.
        if (seekTo > 0) {
            this.player.seekTo(seekTo);
        } else {
            this.player.prepare();
        }

        callbacks.onPlayerReady();
        this.player.start();

        // Subscribes to control bar visibility for this player; release removes the subscription.
        this.eventDispatcher.addListener(ViewEventType.CONTROLBAR_VISIBILITY, this);

        // Clears any cues left over from the previous player.
        postCues(null);
        for (player.events.PlayerCallbacks listener : listeners) {
            // Listeners hear only about starts flagged as from JavaScript. The restart in
            // onAudioCapabilitiesChanged passes true, so they are told again after a restart.
            if (fromJavaScript)
                listener.onPlaybackCreated(this.player);
        }
        return this.player;

    }

    @Override
    public final void setAnalyticsListener(AnalyticsListener listener) {
        // With no player the listener is only stored, and the next startPlayer attaches it. With a
        // player, the old listener is removed first. Passing null detaches the old listener
        // without adding a new one.
        if (this.player != null) {
            if (this.analyticsListener != null) {
                this.player.getListenerRegistry().removeAnalyticsListener(analyticsListener);
            }
            if (listener != null) {
                this.player.getListenerRegistry().addAnalyticsListener(listener);
            }
        }
        this.analyticsListener = listener;
    }

    @Override
    public final Playback getPlayback() {
        return player;
    }

    private boolean released;


    @Override
    public final void resume() {
        // Registers the audio capabilities receiver again; setActive ignores the call if it is
        // already registered.
        this.callbacks.hideOverlay();
        this.setActive(true);
    }

    @Override
    public final void addPlayerCallbacks(player.events.PlayerCallbacks listener) {
        listeners.add(listener);
    }

    @Override
    public final void removePlayerCallbacks(player.events.PlayerCallbacks listener) {
        listeners.remove(listener);
    }

    @Override
    public final void setAdMode(boolean adMode) {
        // Without a player the ad mode is ignored, so a player started later during an ad plays
        // according to its autostart value.
        if (player != null) {
            player.setPlayWhenReady(!adMode);
        }
    }

    @Override
    public final void onAdPause() {
        // Once DRM keys have been requested, an ad pause no longer pauses the host.
        if(drmKeysLoaded) return;
        this.callbacks.pause();
    }

    @Override
    public final void onPlayerError(Exception error) { }

    @Override
    public final void onTracksChanged() { }

    @Override
    public final void onAdStart() {
        this.callbacks.resume();
    }

    @Override
    public final void onAdComplete() {
        // Sets released before calling release, so every later startPlayer returns without
        // building a player; audio capability listening stops too, so no restart follows.
        this.released = true;
        this.setActive(false);
        this.release(true);
    }

    @Override
    public final void release(boolean notifyJavaScript) {
        // The host's setPlayback(null) comes only after the player is released, and
        // callbacks.release runs even when there was no player.
        drmKeysLoaded = false;
        currentUrl = null;

        if (player != null) {
            player.release();
            player = null;
            this.callbacks.setPlayback(null);
        }

        this.eventDispatcher.removeListener(ViewEventType.CONTROLBAR_VISIBILITY, this);
        this.callbacks.release(notifyJavaScript);
    }

    // Restarts playback at the current position
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Ignored when no player is running, so a change between releases starts nothing.
        if (player == null) {
            return;
        }

        // State is read before release discards the player. Passing type -1 makes startPlayer
        // infer the type from the url again, so a type the caller gave originally is not kept.
        boolean autostart = player.getPlayWhenReady();
        long seekTo = player.getCurrentPosition();
        float volume = player.getVolume();
        // A local copy is needed because release sets the field to null.
        String currentUrl = this.currentUrl;
        release(false);
        startPlayer(currentUrl, autostart, seekTo, true, -1, headers, volume);
    }

    @Override
    public final void setSubtitleBottomPadding(int captionPadding, int containerHeight) {
        // Reposition captions on top of player controls
        if (subtitleView == null) return;
        // Example: padding 100 plus container 500 on a 1000 px view gives 1 - 600/1000 = 0.4.
        // Without controlBarVisible this becomes 0.05.
        float bottomFraction = 1 - (float) (captionPadding + containerHeight) / subtitleView.getHeight();
        if (!controlBarVisible) {
            bottomFraction = bottomFraction / 8f;
        }
        if (this.subtitleView != null) {
            this.subtitleView.setBottomPaddingFraction(bottomFraction);
        }
    }

    @Override
    public final void applySubtitleStyle(PlayerConfig options) {
        // Returns without changing anything while the subtitle view does not yet exist, so a style
        // applied before the posted view creation has run is lost.
        if (subtitleView == null) return;
        CaptionsConfig style = options.getCaptionsConfig();
        // A missing captions config is replaced by a default one, which is also written back into
        // the options.
        if (style == null) {
            style = new CaptionsConfig.Builder().build();
            options.setCaptionsConfig(style);
        }

        CaptionStyleCompat captionStyle = CaptionStyleCompat.DEFAULT;

        // Each color keeps only the RGB bits of the default style's color, and the config's
        // opacity percentage becomes the alpha byte. For example, opacity 50 gives 50*255/100 =
        // 127, shifted to 0x7F000000.
        int backgroundColor = captionStyle.backgroundColor & 0x00FFFFFF;
        int backgroundOpacity = (style.getBackgroundOpacity() * 255 / 100) << 24;
        backgroundColor = ColorUtil.parseColor(style.getBackgroundColor(), backgroundColor);

        int fontColor = captionStyle.foregroundColor & 0x00FFFFFF;
        int fontOpacity = (style.getFontOpacity() * 255 / 100) << 24;
        fontColor = ColorUtil.parseColor(style.getFontColor(), fontColor);

        int windowColor = captionStyle.windowColor & 0x00FFFFFF;
        int windowOpacity = (style.getWindowOpacity() * 255 / 100) << 24;
        windowColor = ColorUtil.parseColor(style.getWindowColor(), windowColor);

        int edgeType = captionStyle.edgeType;
        String edgeStyle = style.getEdgeStyle();
        // An unknown edge style name keeps the default edge type; a null name would throw, because
        // a switch on a String dereferences it.
        switch (edgeStyle){
            case "none" :
                // no edge
                edgeType = CaptionStyleCompat.EDGE_TYPE_NONE;
                break;
            case "uniform":
                // outline edge
                edgeType = CaptionStyleCompat.EDGE_TYPE_OUTLINE;
                break;
            case "dropshadow":
                // drop shadow edge
                edgeType = CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW;
                break;
        }

        int edgeColor = captionStyle.edgeColor;
        edgeColor = (edgeColor & 0x00FFFFFF) | (edgeColor >>> 24 << 24);

        Typeface font = captionStyle.typeface;

        CaptionStyleCompat exoplayerCaptionStyle = new CaptionStyleCompat(fontColor | fontOpacity,
                backgroundColor | backgroundOpacity,
                windowColor | windowOpacity,
                edgeType, edgeColor,
                font);
        subtitleView.setStyle(exoplayerCaptionStyle);
        // The font size from the config is applied in density-independent pixels, replacing the
        // view's default scaled size.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getFontSize());
    }

    @Override
    public final void setEventTarget(WebPlayer target) {
        this.eventTarget = target;
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Fires on every matching state report, so hideOverlay can be called more than once per
        // playback.
        if(playWhenReady && playbackState == Player.STATE_READY){
            this.callbacks.hideOverlay();
        }
    }

    @Override
    public final void onCuesChanged(List<Cue> cues) {
        // Reads the field once so that the null check and the isPrepared call see the same player.
        Playback player = this.player;
        // Cues are cleared rather than shown while there is no player or it is not yet prepared.
        if (player == null || !player.isPrepared()) {
            this.postCues(null);
        } else {
            this.postCues(cues);
        }
    }

    @Override
    public final void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        this.callbacks.onVideoSizeChanged(w, h, unappliedRotationDegrees, pixelWidthHeightRatio);
    }
}
