/*
 * Plays content through an ExoPlayer-backed Playback obtained from PlayerApi, with two ad paths on
 * top. In the stream-ad path, load() asks the IMA ads loader for a stream and loads again with the
 * URL it hands back. In the client-side path, ImaAdsController or FwController gate play() and
 * content completion. reloadSource() registers this object for player callbacks, so
 * onPlaybackCreated() can attach listeners and a fresh TrackManager to each new playback.
 * Timeline, state and rate callbacks then keep the live, DVR, position and rate fields that the
 * getters and seek() read, and report state to the web player.
 */
package player.ads;

import ads.dai.AdsController;
import ads.dai.UrlResult;
import ads.ima.ImaStreamScheduler;
import ads.ima.ImaAdsController;
import ads.stream.AdTracker;
import android.net.Uri;
import android.os.Handler;
import app.hls.HlsMetadataHandler;
import app.hls.MetadataBroadcaster;
import app.model.DoubleRangePayload;
import app.model.StateHolder;
import cast.player.CastPresenter;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.longtailvideo.jwplayer.freewheel.FwController;
import fullscreen.FullscreenHandler;
import session.SessionHolder;
import playlist.Segment;
import playback.ExoPlayerPlayback;
import player.core.Playback;
import player.core.PlayerApi;
import playback.TrackManager;
import player.bridge.PlaybackEvent;
import player.bridge.PlayerEnv;
import player.bridge.TimeUpdater;
import player.bridge.Timestamp;
import player.core.MetadataSink;
import player.core.QualityHolder;
import player.events.CueListener;
import player.events.PlaybackListener;
import player.events.PlaybackRateListener;
import player.events.PlayerCallbacks;
import player.events.TimelineListener;
import quality.Option;
import quality.OptionFactory;
import config.PlayerConfig;
import streams.StreamTypeResolver;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.Cue;
import tracks.AudioTrackInfo;
import util.FormatUtils;
import util.SourceUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public final class AdsVideoPlayer extends PlaybackProvider implements TimelineListener, PlaybackListener, PlayerCallbacks, CueListener, PlaybackRateListener
{
    // ------------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------------

    public interface PlayerEventListener
    {
        void onReady();

        void onBuffering();

        void onError(Exception e);
    }

    /**
     * Client-side ad controller; when set, play() hands content play to it and the ended state
     * calls its completion hook instead of sending COMPLETE.
     */
    public FwController fwController;

    /**
     * Client-side ads controller; its schedule decides in play() whether content may start and at
     * content end whether completion is signalled.
     */
    public ImaAdsController ads;

    public Playback player;

    /**
     * Stream-ad controller used by load() and seek(); while null, load() skips stream setup
     * entirely.
     */
    public AdsController adsManager = null;

    private final Handler handler;

    public final PlayerApi playerApi;

    /**
     * Set while a seek waits on the stream-ad controller's snapback callbacks; further seeks are
     * dropped until onBeforeSeek or onFallback clears it.
     */
    boolean seeking = false;

    /**
     * Read in the ready state to tell whether the last reported state was paused or buffering.
     */
    private final PlayerEnv playerState;

    private final QualityHolder qualityHolder;
    private final SessionHolder fullscreenHost;

    private TrackInfoReporter trackInfoReporter;

    /**
     * True only for live sources whose window exceeds two minutes; it switches duration and
     * position to negative, live-edge-relative values.
     */
    private boolean dvrEnabled;

    /**
     * Live flag from the last timeline: HLS without an end tag, or a dynamic DASH manifest.
     */
    private boolean live;

    private TrackManager trackManager;

    /**
     * Duration of the first timeline window in ms; reset to 0 on release.
     */
    private long windowDurationMs;

    /**
     * Cleared by each load() so the first ready state after it reports onLoaded once.
     */
    private boolean loaded;

    /**
     * Set by seek() and consumed by reportSeekCompleted(), so each seek is reported once.
     */
    private boolean seekRequested;

    /**
     * Start position in ms, or -1 for none; load() converts its seconds argument.
     */
    long startTime = -1;

    /** Current playback rate (1.0 = normal speed) */
    float playbackRate = 1.0f;

    /** Selected subtitle track */
    private int subtitleTrack = -1;

    /** Caches the last known position while playing live or DVR streams */
    private long lastPosition = -1;

    /**
     * Gates the buffering indicator; the ready state only ever turns it on.
     */
    public boolean showBuffering = true;

    /**
     * Allows the live-edge jump in seek(); a null constructor argument means true.
     */
    private boolean seekbackEnabled = true;

    /**
     * True between a stream request and the next load(); it makes play() defer and keeps the URL
     * callback's load() from requesting another stream.
     */
    public boolean adRequested = false;

    /**
     * Set by play() while a stream is requested; the URL callback then runs play() once after its
     * load().
     */
    public boolean playAfterLoad = false;

    private HlsMetadataHandler metadataHandler;

    private MetadataSink metadataSink;

    private MetadataBroadcaster cueHandler;

    private final CastPresenter castPresenter;

    /**
     * Read and written only through the synchronized setAdPlaying() and isAdPlaying().
     */
    private boolean adPlaying;
    /**
     * When true, onPlaybackCreated() clears it and calls play() once.
     */
    private boolean playOnReady = false;
    private final PlayerEventListener playerEventListener;
    private final TimeUpdater timeUpdater;

    /**
     * Stores collaborators only; no player exists until reloadSource() leads to
     * onPlaybackCreated(). A null seekbackEnabled is treated as true.
     */
    public AdsVideoPlayer(Handler handler, PlayerApi playerApi, PlayerEnv playerState, QualityHolder qualityHolder, PlayerConfig config,
                          SessionHolder fullscreenHost, PlayerEventListener playerEventListener, CastPresenter castPresenter,
                          HlsMetadataHandler metadataHandler, MetadataSink metadataSink,
                          MetadataBroadcaster cueHandler, Boolean seekbackEnabled, TimeUpdater timeUpdater)
    {
        // base config
        super(config);
        this.playerState = playerState;
        this.handler = handler;
        this.playerApi = playerApi;
        this.qualityHolder = qualityHolder;
        this.fullscreenHost = fullscreenHost;
        this.playerEventListener = playerEventListener;

        this.castPresenter = castPresenter;
        this.metadataHandler = metadataHandler;
        this.metadataSink = metadataSink;
        this.cueHandler = cueHandler;

        if (seekbackEnabled == null)
        {
            this.seekbackEnabled = true;
        }
        else
        {
            this.seekbackEnabled = seekbackEnabled;
        }
        this.timeUpdater = timeUpdater;
    }

    /**
     * Registers this object for player callbacks before starting, so the playback that startPlayer
     * creates reaches onPlaybackCreated(). The start time is in ms (-1 for none), and the stored
     * rate is passed along.
     */
    private void reloadSource(boolean autoPlay)
    {
        int sourceType = this.sourceType;
        // The controller numbers SmoothStreaming 0, DASH 1, HLS 2 and anything else 3; the
        // provider keeps ExoPlayer's content types.
        sourceType = sourceType == C.TYPE_SS ? 0 : sourceType == C.TYPE_DASH ? 1 : sourceType == C.TYPE_HLS ? 2 : 3;

        this.playerApi.addPlayerCallbacks(this);
        this.playerApi.startPlayer(this.contentUrl, autoPlay, this.startTime, true, sourceType, this.source.headers, playbackRate);
    }

    /**
     * Clears live and DVR state so the next source starts from a fresh timeline, then releases
     * through PlayerApi and detaches this object's listeners from the old playback. The subtitle
     * choice is cleared too, so onPlaybackCreated() will not reapply it.
     */
    private void releasePlayer(boolean cleanup)
    {
        dvrEnabled = false;
        live = false;
        windowDurationMs = 0;
        lastPosition = -1;
        this.playerApi.release(cleanup);
        this.playerApi.removePlayerCallbacks(this);

        if (this.player != null)
        {
            this.player.getListenerRegistry().removeTimelineListener(this);
            this.player.getListenerRegistry().removePlaybackListener(this);
            this.player.getListenerRegistry().removeCueListener(this);
            this.player.getListenerRegistry().removePlaybackListener(this.trackInfoReporter);
            this.player.getListenerRegistry().removePlaybackRateListener(this);
            this.player.getListenerRegistry().setMetadataListener(null);
            this.player = null;
        }
        subtitleTrack = -1;
    }

    private synchronized void setAdPlaying(boolean adPlaying)
    {
        this.adPlaying = adPlaying;
    }

    /**
     * Reports a pending seek once, in seconds: 12500 ms is sent as 12.5. In live or DVR mode the
     * position is lastPosition, so the value can be negative.
     */
    private void reportSeekCompleted()
    {
        if (seekRequested)
        {
            seekRequested = false;
            final double position = getCurrentPosition() / 1000.0;
            this.webPlayer.onSeeked(getProviderId(), position);
        }
    }

    private void notifyReady()
    {
        this.playerEventListener.onReady();
    }

    /**
     * Runs through the handler after a playback is created and applies the configured subtitle
     * style.
     */
    private void onPlaybackReady()
    {
        this.playerApi.applySubtitleStyle(config);
    }

    @Override
    public final void onPlayerError(Exception e)
    {
        // Only source errors (type 0) are retried. Anything else goes to both the web player
        // and the view.
        boolean retry = false;

        // Reload the source when the error is caused by BehindLiveWindowException
        if (e instanceof ExoPlaybackException)
        {
            ExoPlaybackException playerError = (ExoPlaybackException) e;
            if (playerError.type == ExoPlaybackException.TYPE_SOURCE)
            {
                Throwable cause = playerError.getSourceException();
                // Walks the whole cause chain, since the live-window exception can be wrapped by
                // other exceptions.
                while (cause != null)
                {
                    if (cause instanceof BehindLiveWindowException)
                    {
                        retry = true;
                        break;
                    }
                    cause = cause.getCause();
                }
            }
        }

        if (retry)
        {
            // A retry disposes of the playback and rebuilds the source with autoplay on, from the
            // stored start time.
            player.release();

            releasePlayer(true);
            reloadSource(true);
        }
        else
        {
            // Errors that are not retried go to both the web player and the event listener.
            this.webPlayer.reportError(getProviderId(), e);
            this.playerEventListener.onError(e);
        }
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest)
    {
        // Read the window duration and the live state of the manifest
        if (!timeline.isEmpty())
        {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            this.windowDurationMs = window.getDurationMs();
            // Duration is sent in seconds as a float: a window of 90000 ms becomes 90.0.
            this.webPlayer.setDuration(getProviderId(), (float) windowDurationMs / 1000);

            boolean dynamic = false;
            // HLS manifest
            if (manifest instanceof HlsManifest)
            {
                HlsManifest hlsManifest = (HlsManifest) manifest;
                dynamic = !hlsManifest.mediaPlaylist.hasEndTag;
            }

            // DASH manifest
            else if (manifest instanceof DashManifest)
            {
                DashManifest dashManifest = (DashManifest) manifest;
                dynamic = dashManifest.dynamic;
            }

            live = dynamic;
            // Example: a live window of 90000 ms leaves DVR off, while 300000 ms turns it on
            // because it exceeds 120000.
            dvrEnabled = live && windowDurationMs > 2 * 60 * 1000;
        }
    }

    @Override
    public final void onCuesChanged(List<Cue> cueGroup)
    {
        if (this.trackManager != null)
        {
            // Renderer index 2 holds text tracks throughout this class, index 1 audio and index 0
            // video.
            int captionIndex = trackManager.playback.getSelectedTrack(2);
            boolean embeddedCaptions = captionIndex != -1
                    && FormatUtils.isEmbeddedCaption(trackManager.playback.getRendererTracks(2).get(captionIndex));
            // Disable the selected caption track once it delivers cues
            if (embeddedCaptions && !trackManager.cuesSeen && cueGroup != null && !cueGroup.isEmpty())
            {
                // cuesSeen limits this to once per TrackManager; the caption lists are republished
                // with the selection cleared.
                trackManager.cuesSeen = true;
                trackManager.selectedIndices[2] = -1;
                trackManager.playback.setTrackSelection(2, -1);
                trackManager.resetCaptions();
                trackManager.publishCaptions(trackManager.captions, trackManager.playback.getRendererTracks(2),
                        trackManager.selectedCaption);
                trackManager.publishSideloadedCaptions(trackManager.sideloadedCaptions, trackManager.sideloadedIndex);
            }
        }
    }

    @Override
    public final synchronized void onPlaybackParametersChanged(PlaybackParameters parameters)
    {
        // A null value resets the speed to 1.0 through setPlaybackRate(); otherwise the speed is
        // stored for later reloads and sent to the web player when one is attached.
        if (parameters == null)
        {
            setPlaybackRate(1.0f);
        }
        else
        {
            playbackRate = parameters.speed;
            if (this.webPlayer != null) this.webPlayer.setRate(getProviderId(), playbackRate);
        }
    }

    /**
     * When the playing video format changes, finds the listed format whose height, width and
     * bitrate equal the current one and records it as selected. The matching option is reported as an automatic
     * choice. Nothing changes when the current index already matches, and only the first match is
     * used.
     */
    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        // Only the ExoPlayer-backed playback exposes the current video format.
        if (player instanceof ExoPlayerPlayback)
        {
            ExoPlayerPlayback exoPlayback = (ExoPlayerPlayback) player;
            List<Format> videoFormats = exoPlayback.getRendererTracks(0);
            int selectedIndex = exoPlayback.getSelectedTrack(0);
            Format vidFormat = exoPlayback.exoPlayer.getVideoFormat();
            for (int i = 0; i < videoFormats.size(); i++)
            {
                Format format = videoFormats.get(i);

                boolean isNotSelected = selectedIndex != i;
                // Example: if entry 2 matches the playing format's size and bitrate while entry 0
                // is selected, index 2 is recorded and its option applied.
                if (format.height == vidFormat.height && format.width == vidFormat.width && format.bitrate == vidFormat.bitrate && isNotSelected)
                {
                    exoPlayback.selectedVideoIndex = i;
                    Option option = trackManager.optionFor(vidFormat);
                    if (option != null) trackManager.applyQuality(true, option, StateHolder.State.AUTO.name());
                    return;
                }
            }
        }
    }

    @Override
    public final void onPlaybackCreated(Playback media)
    {
        // Each new playback gets its own listeners and a fresh TrackManager, which is also shared
        // with the quality holder.
        this.player = media;

        if (player instanceof ExoPlayerPlayback)
        {
            // Pending metadata messages are dropped before the handler is pointed at the new
            // player.
            metadataHandler.clearPendingMessages();
            metadataHandler.playback = (ExoPlayerPlayback) player;
        }

        this.trackInfoReporter = new TrackInfoReporter(player, webPlayer, metadataSink, cueHandler, getProviderId());

        this.player.getListenerRegistry().addPlaybackListener(this);
        this.player.getListenerRegistry().addTimelineListener(this);
        this.player.getListenerRegistry().addTimelineListener(metadataHandler);
        this.player.getListenerRegistry().addCueListener(this);
        this.player.getListenerRegistry().setMetadataListener(trackInfoReporter);
        this.player.getListenerRegistry().addPlaybackListener(trackInfoReporter);
        this.player.getListenerRegistry().addPlaybackRateListener(this);

        this.trackManager = new TrackManager(this.player, webPlayer, getProviderId());
        if (qualityHolder != null) qualityHolder.trackManager = trackManager;

        // Reapplies a subtitle choice made through setSubtitlesTrack() before this playback
        // existed.
        if (subtitleTrack != -1)
        {
            this.trackManager.selectTrack(2, subtitleTrack);
        }
        // Mute state comes from config on every new playback.
        mute(config.isMuted());

        // Posted to the handler rather than run inline, so the style is applied after this
        // callback returns.
        this.handler.post(this::onPlaybackReady);

        this.webPlayer.onPlayerReady();

        if (playOnReady)
        {
            playOnReady = false;
            play();
        }
    }

    @Override
    public final synchronized long getCurrentPosition()
    {
        if (player == null)
        {
            return 0L;
        }
        return dvrEnabled || live ? lastPosition : player.getCurrentPosition();
    }

    @Override
    public final void onTracksChanged()
    {
        // A track change ends the loading indicator.
        this.webPlayer.setLoading(false);
    }

    @Override
    public final void updateConfig(PlayerConfig config)
    {
        super.updateConfig(config);
        playerApi.applySubtitleStyle(config);
    }

    @Override
    public final int getBufferPercentage()
    {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public final synchronized long getDuration()
    {
        if (player == null)
        {
            return 0;
        }
        if (live && !dvrEnabled)
        {
            return -1000L;
        }
        return dvrEnabled ? player.getDuration() * -1L : player.getDuration();
    }

    @Override
    public final synchronized long getAbsolutePosition()
    {
        // Raw player position, without the live and DVR substitution that getCurrentPosition()
        // makes.
        return this.player != null ? this.player.getCurrentPosition() : 0L;
    }

    @Override
    public final boolean isAudioFile()
    {
        final List<Format> audioTracks = player.getRendererTracks(1);
        final List<Format> qualities = player.getRendererTracks(0);
        final List<Format> subtitles = player.getRendererTracks(2);
        // True when there are audio tracks but neither video nor text tracks.
        return !audioTracks.isEmpty() && qualities.isEmpty() && subtitles.isEmpty();
    }

    /**
     * Same sign rules as getCurrentPosition() and getDuration(), in seconds. Null with no playback.
     */
    @Override
    public final DoubleRangePayload getTimeRange()
    {
        if (player == null)
        {
            return null;
        }
        double earliestTimeMs = dvrEnabled || live ? lastPosition : player.getCurrentPosition();
        double latestTimeMs;
        if (live && !dvrEnabled)
        {
            latestTimeMs = -1000d;
        }
        else
        {
            latestTimeMs = dvrEnabled ? player.getDuration() * -1L : player.getDuration();
        }
        // Example: with DVR, a 600000 ms window and lastPosition -60000, the range is (-60.0,
        // -600.0).
        return new DoubleRangePayload(earliestTimeMs / 1000d, latestTimeMs / 1000d);
    }

    @Override
    public final void load(String providerId,
                           String id,
                           String sourceType,
                           String itemJson,
                           String thumb,
                           boolean autoPlay,
                           float startTime,
                           boolean adTag,
                           float playbackRate)
    {
        // Converts the start time and, when a stream-ad manager is set and no request is pending,
        // either requests an ad stream and returns early or tears stream ads down. The URL
        // callback calls load() again while adRequested is still true, so that second pass skips
        // stream setup and clears the flag.
        super.load(providerId, id, sourceType, itemJson, thumb, autoPlay, startTime, adTag, playbackRate);

        this.playbackRate = playbackRate;
        // 12.5 s becomes 12500 ms; -1 means no start time and stays -1.
        this.startTime = startTime == -1 ? -1 : (int) (startTime * 1000);
        this.seeking = false;
        // ad stream setup
        if (adsManager != null && !adRequested)
        {
            adsManager.resetPending();
            adsManager.setupAdsLoader();

            // A tracker parsed from itemJson overrides the manager's. A parse failure keeps the
            // manager's tracker.
            AdTracker tracker = adsManager.tracker;
            Segment segment;
            try
            {
                segment = Segment.parse(itemJson);
                if (segment.getAdTracker() != null) tracker = segment.getAdTracker();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


            // In the stream path the real load happens in the callback, so this call returns right
            // after requesting.
            if (tracker != null)
            {
                if (adsManager.adsLoader != null) adsManager.adsLoader.contentComplete();

                AdsController.UrlCallback urlCallback = new AdsController.UrlCallback()
                {
                    @Override
                    public void onStreamUrl(UrlResult result)
                    {
                        // streamMediaConfig is mediaConfig with the stream URL replaced. It stays empty if
                        // parsing fails.
                        String streamMediaConfig = "";
                        try
                        {
                            Segment segment = Segment.parse(mediaConfig);
                            segment.setStreamUrl(result.url);
                            streamMediaConfig = segment.toJson().toString();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // while ads are left, force the flag and drop the thumbnail
                        boolean adsLeft = result.isAdUrl;
                        boolean autoPlayJob = adsLeft ? adsLeft : AdsVideoPlayer.this.autoPlay;

                        String thumbnail = SourceUtils.imageOf(source);
                        if (adsLeft) thumbnail = null;
                        // The start time goes back to seconds because load() multiplies by 1000
                        // again, and isAdPlaying() becomes the ad tag.
                        load(getProviderId(), result.url, StreamTypeResolver.resolve(Uri.parse(result.url)), streamMediaConfig, thumbnail,
                                autoPlayJob, AdsVideoPlayer.this.startTime / 1000f, isAdPlaying(),
                                AdsVideoPlayer.this.playbackRate);

                        // A play() that came in during the request runs now; the load() above has
                        // already cleared adRequested, so it is not deferred again.
                        if (playAfterLoad)
                        {
                            playAfterLoad = false;
                            play();
                        }
                    }
                };

                // A previous stream manager is destroyed before a new request.
                BaseManager streamManager = adsManager.streamManager;
                StreamRequest request = null;
                if (streamManager != null)
                {
                    streamManager.destroy();
                    adsManager.streamManager = null;
                }
                AdsLoader adsLoader = adsManager.adsLoader;
                // Removing before adding keeps a single registration of each listener across
                // repeated loads.
                adsLoader.removeAdErrorListener(adsManager);
                adsManager.adsLoader.removeAdsLoadedListener(adsManager);
                adsManager.adsLoader.addAdErrorListener(adsManager);
                adsManager.adsLoader.addAdsLoadedListener(adsManager);
                // An asset key selects a live stream request and takes precedence over content
                // source and video ids, which select a VOD request in DASH or HLS format.
                if (tracker.getAssetKey() != null)
                {
                    request = adsManager.sdkFactory.createLiveStreamRequest(tracker.getAssetKey(), tracker.getApiKey());
                }
                else if (tracker.getContentSourceId() != null && tracker.getVideoId() != null)
                {
                    request = adsManager.sdkFactory.createVodStreamRequest(tracker.getContentSourceId(),
                            tracker.getVideoId(), tracker.getApiKey());
                    request.setFormat(tracker.getFormat() == AdTracker.Format.DASH ? StreamRequest.StreamFormat.DASH
                            : StreamRequest.StreamFormat.HLS);
                    if (tracker.getAdTagParameters() != null)
                    {
                        request.setAdTagParameters(tracker.getAdTagParameters());
                    }
                }
                adsLoader.requestStream(request);
                // The controller keeps the item's own id as the fallback URL and gets the callback
                // on both itself and its stream player.
                adsManager.fallbackUrl = id;
                adsManager.urlCallback = urlCallback;
                adsManager.videoStreamPlayer.urlCallback = urlCallback;

                adRequested = true;
                return;
            }
            // With no tracker, stream ads are turned off: the stream is destroyed, loader
            // listeners are dropped, controls are re-enabled and the end listener is told that ads
            // are over.
            adsManager.active = false;
            adsManager.destroyStream();
            adsManager.webPlayer.setLoading(true);
            adsManager.webPlayer.getUiScripts().setControlsEnabled(true);
            if (adsManager.adsLoader != null)
            {
                adsManager.adsLoader.contentComplete();
                adsManager.adsLoader.removeAdErrorListener(adsManager);
                adsManager.adsLoader.removeAdsLoadedListener(adsManager);
            }
            adsManager.resetUi();
            adsManager.webPlayer.getUiScripts().setForceControlsOff(false);
            if (adsManager.adsEndListener != null)
            {
                adsManager.adsEndListener.onAdsEnded();
            }
        }
        adRequested = false;
        // An ad load does not notify readiness; play() does that when it switches to content.
        setAdPlaying(adTag);
        if (!adTag)
            notifyReady();

        webPlayer.onMetaChanged();
        this.loaded = false;
        this.seekRequested = false;
        // With autoplay the item is only reported as loaded; otherwise the player is rebuilt at
        // once without starting playback.
        if (this.autoPlay)
        {
            webPlayer.onLoaded(getProviderId());
        }
        else
        {
            releasePlayer(true);
            reloadSource(false);
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        final boolean stopped = !playWhenReady;
        final int currentState = player == null ? Player.STATE_IDLE : player.getPlaybackState();

        if (stopped)
        {
            // The time updater runs only while the player is ready and set to play.
            timeUpdater.stopTimer();
        }

        if (currentState != Player.STATE_IDLE && currentState != Player.STATE_ENDED)
        {
            if (player.getPlayWhenReady() && currentState == Player.STATE_READY)
            {
                timeUpdater.startTimer();
            }
            else
            {
                timeUpdater.stopTimer();
            }
        }

        switch (playbackState)
        {
            case Player.STATE_READY:
                // Report a pending seek
                reportSeekCompleted();
                // PAUSED is sent only when the last reported state was paused or buffering and the
                // player is not set to play.
                boolean paused = this.playerState.getState() == Timestamp.PAUSED ||
                        this.playerState.getState() == Timestamp.BUFFERING;
                if (paused && !playWhenReady)
                {
                    this.webPlayer.sendState(getProviderId(), PlaybackEvent.PAUSED);
                }
                if (!loaded)
                {
                    loaded = true;
                    webPlayer.onLoaded(getProviderId());
                    if (fwController != null)
                    {
                        fwController.onContentLoaded();
                    }
                }
                if (playWhenReady)
                {
                    playerEventListener.onBuffering();

                    // Track setup runs once per TrackManager, on the first ready state with
                    // playWhenReady true.
                    trackManager.playback = player;
                    if (!trackManager.initialized)
                    {
                        List<Format> qualities = player.getRendererTracks(0);
                        List<Format> audios = player.getRendererTracks(1);
                        List<Format> subtitles = player.getRendererTracks(2);

                        // With neither video nor audio formats, initialized stays false, so the
                        // next ready state tries again.
                        if (qualities.size() > 0 || audios.size() > 0)
                        {
                            // Add Quality Options
                            Option option;
                            if (qualities.size() > 0)
                            {
                                // Add an "Auto" Quality Option
                                if (qualities.size() > 1)
                                {
                                    // Auto is added only with more than one format: three formats
                                    // give four options.
                                    option = OptionFactory.auto();
                                    option.setIndex(0);
                                    trackManager.qualities.add(option);
                                }

                                // Add a Quality Option for each video format
                                for (int i = 0; i < qualities.size(); i++)
                                {
                                    Format format = qualities.get(i);
                                    option = OptionFactory.forFormat(format.width, format.height, format.bitrate);
                                    option.setTrackIndex(i);
                                    trackManager.qualities.add(option);
                                }

                                // Sort the Quality Options
                                Collections.sort(trackManager.qualities);

                                // Reverse order (highest first)
                                Collections.reverse(trackManager.qualities);

                                // Set the indices
                                for (int i = 0; i < trackManager.qualities.size(); i++)
                                {
                                    // After sorting and reversing, each option's index is reset to
                                    // its list position.
                                    trackManager.qualities.get(i).setIndex(i);
                                }

                                trackManager.selectedIndices[0] = trackManager.playback.getSelectedTrack(0);

                                trackManager.publishQualities(trackManager.qualities);

                                if (trackManager.selectedIndices[0] >= 0)
                                {
                                    // The player's selected video format is mapped back to its
                                    // option and applied as the initial choice.
                                    option = trackManager.optionFor(qualities.get(trackManager.selectedIndices[0]));
                                    trackManager.applyQuality(true, option, "initial choice");
                                }
                            }
                            else
                            {
                                // With audio but no video formats, the quality list is published
                                // as it stands and a zero option is applied.
                                trackManager.publishQualities(trackManager.qualities);
                                option = OptionFactory.create(0, 0, 0, "0");
                                trackManager.applyQuality(true, option, "initial choice");
                            }

                            // Add AudioTracks
                            trackManager.selectedIndices[1] = trackManager.playback.getSelectedTrack(1);
                            for (int i = 0; i < audios.size(); i++)
                            {
                                Format audio = audios.get(i);
                                final AudioTrackInfo audiotrack = new AudioTrackInfo();

                                // Only the audio track at the selected index is marked as default.
                                final boolean isEnabled = i == trackManager.selectedIndices[1];

                                audiotrack.setDefault(isEnabled);
                                audiotrack.setLanguage(audio.language);
                                // A MIME type of "audio/mp4a-latm" becomes "mp4a-latm".
                                audiotrack.setMimeType(audio.sampleMimeType.replace("audio/", ""));
                                // The name falls back from the label, to the display name of
                                // the language, to the id, to a fixed label.
                                if (audio.label != null)
                                {
                                    audiotrack.setName(audio.label);
                                }
                                else if (audio.language != null)
                                {
                                    audiotrack.setName(TrackManager.displayLanguage(audio.language));
                                }
                                else
                                {
                                    audiotrack.setName((audio.id != null) ? audio.id : "Unknown Audiotrack");
                                }
                                audiotrack.setAutoSelect(true);
                                trackManager.audioTracks.add(audiotrack);
                            }
                            final LinkedList<AudioTrackInfo> audioTracks = trackManager.audioTracks;
                            trackManager.webPlayer.onAudioTracks(trackManager.providerId,
                                    TrackManager.toAudioTrackList(audioTracks),
                                    trackManager.selectedIndices[1]);

                            trackManager.playback.refreshSelections();
                            trackManager.resetCaptions();

                            // Add Caption Tracks
                            int track = trackManager.playback.getSelectedTrack(2);
                            // The selected text track is kept only if the caption filter accepts
                            // it; otherwise the caption selection is cleared.
                            if (track != -1)
                            {
                                Format tf = subtitles.get(track);

                                if (trackManager.captionFilter.accepts(tf))
                                {
                                    trackManager.selectedIndices[2] = track;
                                    trackManager.selectedCaption = track;

                                    trackManager.playback.enableTextTrack();
                                }
                                else
                                {
                                    trackManager.selectedCaption = -1;
                                    trackManager.selectedIndices[2] = -1;
                                }
                            }

                            trackManager.publishCaptions(trackManager.captions, subtitles, trackManager.selectedCaption);

                            // Publish sideloaded captions if any, else select the default caption track
                            if (trackManager.sideloadedCaptions.size() > 0)
                            {
                                trackManager.publishSideloadedCaptions(trackManager.sideloadedCaptions,
                                        trackManager.sideloadedIndex);
                            }
                            else
                            {
                                // Without sideloaded captions, the default caption index replaces
                                // the selection made above.
                                trackManager.selectedIndices[2] = trackManager.defaultCaptionIndex;
                                trackManager.playback.setTrackSelection(2, trackManager.selectedIndices[2]);
                            }

                            trackManager.initialized = true;
                        }
                    }

                    this.webPlayer.sendState(getProviderId(), PlaybackEvent.PLAYING);
                    webPlayer.onMetaChanged();

                    List<Format> videoFormats = trackManager.playback.getRendererTracks(0);
                    List<Format> audioFormats = trackManager.playback.getRendererTracks(1);
                    // Audio-only means no video formats and at least one audio format.
                    this.webPlayer.setAudioOnly(videoFormats.size() == 0 && audioFormats.size() > 0);
                }
                // Once playWhenReady is true this stays true; nothing in this method turns it off.
                showBuffering = playWhenReady || showBuffering;
                break;
            case Player.STATE_ENDED:
                reportSeekCompleted();
                // With neither ad controller, the web player gets COMPLETE; with one, completion
                // is left to it.
                if (ads != null || fwController != null)
                {
                    // Inform the ad tag that the content has ended
                    if (fwController != null)
                    {
                        fwController.onBeforeComplete();
                    }
                    else
                    {
                        if (ads.adsLoader != null)
                        {
                            ads.adsLoader.contentComplete();
                        }
                        // Ad rules schedules get content-complete first and return while ads are
                        // pending. Other schedules return when absent or while ads are pending, so
                        // signalComplete runs only when no ads remain.
                        if (ads.adSchedule instanceof ImaStreamScheduler)
                        {
                            ads.adSchedule.onContentComplete();
                            if (ads.adSchedule.hasPendingAds())
                            {
                                return;
                            }
                        }
                        else if (ads.adSchedule == null
                                || !ads.adSchedule.isFinished() && ads.adSchedule.hasPendingAds())
                        {
                            return;
                        }
                        ads.signalComplete();
                    }
                }
                else
                {
                    webPlayer.sendState(getProviderId(), PlaybackEvent.COMPLETE);
                }
                break;
            case Player.STATE_BUFFERING:
                // Loading is not shown while an ad plays or while showBuffering is false.
                if (!isAdPlaying() && showBuffering)
                {
                    webPlayer.setLoading(true);
                    webPlayer.sendState(getProviderId(), PlaybackEvent.BUFFERING);
                }
                break;
        }
    }

    @Override
    public final void mute(boolean state)
    {
        if (player != null)
        {
            // Volume 0 when muted and 1 otherwise; nothing happens without a player.
            player.setVolume(state ?
                    0f :
                    1f);
        }
    }

    /**
     * Clears the stream-request flags, so the next load() may request a stream again and no
     * deferred play runs.
     */
    public final void resetFlags()
    {
        this.playAfterLoad = false;
        this.adRequested = false;
    }

    @Override
    public final void pause()
    {
        if (player != null)
        {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Order matters. A pending stream request defers play, and an ad-playing load switches to
     * content. FwController takes over content play entirely. The cast presenter and the ad schedule can
     * then veto.
     */
    @Override
    public final void play()
    {
        if (adRequested)
        {
            // The stream URL callback calls play() after its load() once this flag is set.
            this.playAfterLoad = true;
            return;
        }
        if (isAdPlaying())
        {
            // Leaving an ad: readiness is reported now, since load() skipped it for the ad load.
            notifyReady();
            setAdPlaying(false);
        }

        if (fwController != null)
        {
            fwController.onContentPlay();
            return;
        }

        boolean allowPlay = true;
        if (castPresenter != null)
        {
            // shouldResume is consumed by a single play() call.
            boolean skipPlay = castPresenter.shouldResume;
            castPresenter.shouldResume = false;
            allowPlay = !skipPlay;
        }

        if (ads != null)
        {
            boolean contentAllowed = ads.adSchedule == null || ads.adSchedule.canPlayContent();
            // When the schedule blocks content, the ad player is resumed instead.
            if (!contentAllowed && ads.adPlayer != null)
            {
                ads.adPlayer.resume();
            }
            allowPlay = allowPlay && contentAllowed;
        }

        if (allowPlay)
        {
            if (player != null)
            {
                player.setPlayWhenReady(true);
            }
            // Without a playback, autoplay rebuilds the source and starts it.
            if (player == null && autoPlay)
            {
                releasePlayer(false);
                reloadSource(true);
            }
        }
    }

    final synchronized boolean isAdPlaying()
    {
        return adPlaying;
    }

    @Override
    public final void seek(float newPosition)
    {
        seekRequested = true;
        // The cast comes after the multiply, so fractions are kept: 12.7 becomes 12700.
        long newPositionAbsolute = (long) (newPosition * 1000);
        // DVR example: duration -300000 and seek(-60) give -60000 + 300000 = 240000. VOD example:
        // duration 120000 clamps seek(150) to 120000, and seek(-10) gives 110000.
        long duration = this.getDuration();
        // Offset negative targets by the duration, clamp positive ones outside DVR
        if (dvrEnabled)
        {
            if (newPositionAbsolute < 0 && newPositionAbsolute != -25000)
            {
                newPositionAbsolute += Math.abs(duration);
            }
        }
        else
        {
            if (newPositionAbsolute >= 0)
            {
                newPositionAbsolute = Math.min(newPositionAbsolute, duration);
            }
            else
            {
                newPositionAbsolute += duration;
            }
        }

        if (player == null || newPositionAbsolute >= Long.MAX_VALUE)
        {
            return;
        }

        // In DVR mode -25000 is passed through unchanged and, with seekback enabled, jumps to the
        // live edge and clears the cached position.
        if (dvrEnabled && newPositionAbsolute == -25000 && seekbackEnabled)
        {
            lastPosition = -1;
            player.seekToLiveEdge();
        }
        else
        {
            // Seeks are ignored while a snapback seek is pending.
            if (seeking)
                return;
            player.seekTo(Math.abs(newPositionAbsolute));
            // With a snapback time set, seeking stays true until the controller runs the deferred
            // seek or falls back, and playback is forced on.
            if (adsManager != null && adsManager.snapbackTime != -1)
            {
                seeking = true;
                adsManager.seekCallback = new AdsController.StreamCallback()
                {
                    @Override
                    public void onBeforeSeek()
                    {
                        seeking = false;
                    }

                    @Override
                    public void onFallback()
                    {
                        seeking = false;
                    }
                };
                player.setPlayWhenReady(true);
            }

            // Stores the target as a negative distance from the end: with duration 300000 and
            // target 240000, lastPosition becomes -60000, which getCurrentPosition() returns in
            // live and DVR modes.
            lastPosition = (Math.abs(getDuration()) - Math.abs(newPositionAbsolute)) * -1;
        }
    }

    /**
     * Manually update the Audio Track
     */
    @Override
    public final void setCurrentAudioTrack(int index)
    {
        // Index 1 is the audio renderer.
        trackManager.selectTrack(1, index);
    }

    /**
     * Update the current quality level.
     */
    @Override
    public final void setCurrentQuality(int qualityLevel)
    {
        // Index 0 is the video renderer.
        trackManager.selectTrack(0, qualityLevel);
    }

    @Override
    public final boolean setFullscreen(boolean fullscreenState)
    {
        FullscreenHandler handler = this.fullscreenHost.handler;
        if (handler != null)
        {
            if (fullscreenState)
                handler.enterFullscreen();
            else
                handler.exitFullscreen();
        }
        // Returns true whether or not a fullscreen handler is set.
        return true;
    }

    /**
     * @param playbackRate Playback Rate (2.0 = 2x speed)
     */
    @Override
    public final void setPlaybackRate(float playbackRate)
    {
        // No effect without a player; the stored playbackRate changes only in load() and
        // onPlaybackParametersChanged().
        if (this.player != null)
        {
            this.player.setPlaybackSpeed(playbackRate);
        }
    }

    /**
     * change subs track
     *
     * @param track new track index
     */
    @Override
    public final void setSubtitlesTrack(int track)
    {
        if (trackManager != null)
        {
            trackManager.selectTrack(2, track);
        }
        // Stored even without a TrackManager, so onPlaybackCreated() can apply it to the next
        // playback.
        subtitleTrack = track;
    }

    @Override
    public final void stop()
    {
        // Cancels a deferred play, then releases the player with cleanup.
        playAfterLoad = false;
        releasePlayer(true);
    }
}
