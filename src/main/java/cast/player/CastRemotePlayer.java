/*
 * Plays items on the cast receiver through the current session's RemoteMediaClient, acting as the
 * cast PlaybackProvider. Each command looks the client up again and, without a session, only
 * adjusts flags; results come back through status listeners that report to webPlayer. playPending
 * remembers a play request that could not run, so a later successful load starts playback. Seeks
 * are debounced: the first seek runs after 100 ms, and further seeks inside that window cancel the
 * timer and wait for the next touch release on the web view, using the latest position.
 */
package cast.player;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;

import config.PlayerConfig;

import player.bridge.PlaybackEvent;
import player.bridge.PlayerEnv;
import player.bridge.Timestamp;

import player.ads.PlaybackProvider;

import app.model.DoubleRangePayload;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

public final class CastRemotePlayer extends PlaybackProvider {
    private final PlayerEnv stateProvider;
    /**
     * When true and the config is live, pause() returns without doing anything.
     */
    public boolean canPauseWhileBuffering = false;
    /**
     * Set when play could not be sent or failed; onLoadResult calls play() while it is set, and
     * stop or a failed pause clears it.
     */
    private boolean playPending;
    /**
     * The scheduled or deferred seek; null means the next seek starts a new 100 ms timer.
     */
    SeekTask pendingSeek = null;
    /**
     * Set once a second seek arrives before the first has run, moving the seek to the next touch
     * release.
     */
    boolean touchSeekPending = false;
    // Set while a remote seek request is running
    private boolean seekInProgress;
    /**
     * Holds only the latest requested position in seconds, since seek overwrites it on each call.
     */
    final class SeekTask implements Runnable {
        float position;

        @Override
        public final void run() {
            CastRemotePlayer.this.seekRemote(position);
        }
    }
    private final CastContext castContext;
    /**
     * Posts to the Looper of the thread that constructs this player.
     */
    private Handler handler = new Handler();

    public CastRemotePlayer(
            PlayerConfig config,
            CastContext castContext,
            PlayerEnv stateProvider,
            WebView webView) {
        super(config);
        // The listener returns false, so the web view still handles every touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // A touch release runs a deferred seek at once, on the UI thread.
                    if(pendingSeek!=null && touchSeekPending){
                        pendingSeek.run();
                    }
                }
                return false;
            }
        });
        this.castContext = castContext;
        this.stateProvider = stateProvider;
    }

    private static String quote(String arg) {
        // Wraps a value for a JavaScript argument, so the id abc becomes 'abc'.
        return String.format("'%s'", arg);
    }

    private void onPlaybackRateResult(float rate, Status status) {
        if (status.isSuccess()) {
            // The web player learns the new rate only after the receiver accepts it.
            webPlayer.setRate(getProviderId(), rate);
        }
    }

    private void seekRemote(float position) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Without a media session nothing is sent, yet the pending seek is still discarded below.
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            webPlayer.hideControls();
            PendingResult.StatusListener seekListener = status -> onSeekResult(position, status);
            seekInProgress = true;
            // The cast applies after the multiply, so 12.7 s is sent as 12700 ms.
            remoteMediaClient.seek((long) (position * 1000L), RemoteMediaClient.RESUME_STATE_PLAY).addStatusListener(seekListener);
        }
        // Cleared whether or not the request was sent, so the next seek starts a new timer.
        pendingSeek = null;
        touchSeekPending = false;
    }

    private void onLoadResult(Status status) {
        if (status.isSuccess()) {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (getProviderId() != null && remoteMediaClient != null) {
                // Whole seconds by integer division, so 95500 ms is reported as "95".
                String duration = String.valueOf(remoteMediaClient.getStreamDuration() / 1000);
                webPlayer.getUiScripts().callEvent("'itemLoaded'", quote(getProviderId()), duration);

                // The receiver may already be playing through autoplay; otherwise a play request
                // saved in playPending is sent now.
                if (remoteMediaClient.isPlaying()) {
                    webPlayer.sendState(getProviderId(), PlaybackEvent.PLAYING);
                } else if (playPending) {
                    play();
                }
            }
        } else {
            // A next item exists when the index is below the last one: with 3 items, index 1 falls
            // back to the next item and index 2 ends the session.
            boolean hasNextItem = this.config != null && this.config.getPlaylist() != null && this.stateProvider.getIndex() < this.config.getPlaylist().size() - 1;
            if (hasNextItem) {
                webPlayer.sendWarning(getProviderId(), "Failed to load an item. Falling back to next item");
                this.webPlayer.getUiScripts().getPlayerScripts().next();
            } else {
                webPlayer.sendWarning(getProviderId(), "Failed to load an item. Ending of cast session");
                this.castContext.getSessionManager().endCurrentSession(true);
            }
        }
    }

    private void onSeekResult(float position, Status status) {
        if (status.isSuccess()) {
            webPlayer.getUiScripts().callEvent("'seeked'", quote(getProviderId()), Float.toString(position));
            // Only a successful seek clears the flag; load also resets it.
            seekInProgress = false;
        }
    }

    private void onStopResult(Status status) {
        playPending = false;
    }

    private void onPlayResult(Status status) {
        if (status.isSuccess()) {
            webPlayer.sendState(getProviderId(), PlaybackEvent.PLAYING);
        } else {
            // A failed play is kept pending for the next successful load.
            playPending = true;
        }
    }

    private void onPauseResult(Status status) {
        if (!status.isSuccess()) {
            playPending = false;
        }
    }

    private com.google.android.gms.cast.framework.media.RemoteMediaClient getRemoteMediaClient() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session != null) {
            return session.getRemoteMediaClient();
        }
        return null;
    }

    @Override
    public final long getCurrentPosition() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Milliseconds, and 0 when there is no session.
        return remoteMediaClient != null ? remoteMediaClient.getApproximateStreamPosition() : 0L;
    }

    @Override
    public final long getDuration() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        long duration = remoteMediaClient != null ? remoteMediaClient.getStreamDuration() : 0L;
        // An unknown duration, as for a live stream, is reported as 0.
        return duration != MediaInfo.UNKNOWN_DURATION ? duration : 0L;
    }

    @Override
    public final long getAbsolutePosition() {
        return Math.abs(this.getCurrentPosition());
    }

    @Override
    public final DoubleRangePayload getTimeRange() {
        // Both values are whole seconds by integer division, so 61900 ms gives 61.
        return new DoubleRangePayload(getCurrentPosition() / 1000, getDuration() / 1000);
    }

    @Override
    public final void load(
            String providerId,
            String contentUrl,
            String segmentType,
            String mediaJson,
            String captionsJson,
            boolean autoplay,
            float position,
            boolean adTag,
            float playbackRate) {

        super.load(providerId, contentUrl, segmentType, mediaJson, captionsJson, autoplay, position, adTag, playbackRate);
        // Stops any current remote item first; stop() clears playPending either at once without a
        // session or when its stop result arrives.
        stop();
        seekInProgress = false;

        // A URL whose MIME type cannot be resolved is not loaded on the receiver at all, and no
        // load result follows.
        if (CastMediaUtils.hasContentType(contentUrl)) {
            Timestamp state = stateProvider.getState();
            // The receiver autoplays unless the shared state is PAUSED or COMPLETE, so an idle or
            // buffering state also starts playback.
            boolean startPlay = state != Timestamp.PAUSED && state != Timestamp.COMPLETE;
            // The int cast happens last, so 3.9 s becomes 3900 ms.
            int posMillis = (int) (position * 1000);

            List<MediaTrack> mediaTracks = CastMediaUtils.parseTracks(mediaJson);
            com.google.android.gms.cast.MediaMetadata metadata = CastMediaUtils.parseMetadata(mediaJson);
            MediaInfo mediaInfo =
                    CastMediaUtils.buildMediaInfo(this.contentUrl, metadata, mediaTracks);
            final com.google.android.gms.cast.MediaLoadOptions loadOptions =
                    new com.google.android.gms.cast.MediaLoadOptions.Builder().setAutoplay(startPlay).setPlayPosition(posMillis).build();

            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient
                        .load(mediaInfo, loadOptions)
                        .addStatusListener(
                                this::onLoadResult);
            }
        }
    }

    @Override
    public final boolean setFullscreen(boolean fullscreen) {
        // Fullscreen has no meaning on the receiver, so the request is always refused.
        return false;
    }

    @Override
    public final void setCurrentAudioTrack(int track) {
    }

    @Override
    public final void setCurrentQuality(int quality) {
    }

    @Override
    public final void mute(boolean muted) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.setStreamMute(muted);
        }
        return;
    }

    @Override
    public final void pause() {
        if (this.config.isLive() && this.canPauseWhileBuffering) {
            return;
        }
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient
                    .pause()
                    .addStatusListener(
                            this::onPauseResult);
        } else {
            // Without a session there is nothing to pause, and a saved play request is dropped.
            playPending = false;
        }
    }

    @Override
    public final void play() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient
                    .play()
                    .addStatusListener(
                            this::onPlayResult);
        } else {
            // Without a session the request is kept and replayed by onLoadResult after a
            // successful load.
            playPending = true;
        }
    }

    @Override
    public final void seek(float position) {
        if (pendingSeek == null) {
            pendingSeek = new CastRemotePlayer.SeekTask();
            // The first seek runs 100 ms later unless another seek arrives first.
            handler.postDelayed(pendingSeek, 100);
        } else {
            // A further seek cancels the timer; the seek then runs only on the next touch release.
            handler.removeCallbacks(pendingSeek);
            touchSeekPending = true;
        }
        // Set after any new task is posted, which is in time because the handler runs it no
        // earlier than 100 ms later.
        pendingSeek.position = position;
    }

    @Override
    public final void setPlaybackRate(float rate) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient
                    .setPlaybackRate(rate)
                    .addStatusListener(status -> onPlaybackRateResult(rate, status));
        }
    }

    @Override
    public final void setSubtitlesTrack(int track) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // A track of 0 or less clears every active track.
        if (track > 0) {
            long[] activeTrackIds = new long[1];
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            // With tracks video id 1, audio id 2 and text id 3 and track 1: video raises it to 2,
            // audio to 3, and the text track with id 3 is selected.
            for (MediaTrack mediaTrack : mediaInfo.getMediaTracks()) {
                // Every track visited that is not a text track raises the wanted id by one, before
                // the compare. No match leaves the selection unchanged.
                if (mediaTrack.getType() != MediaTrack.TYPE_TEXT) {
                    track = track + 1;
                }
                if (mediaTrack.getId() == track) {
                    activeTrackIds[0] = track;
                    remoteMediaClient.setActiveMediaTracks(activeTrackIds);
                    return;
                }
            }
            return;
        } else {
            // An empty id array turns all text tracks off on the receiver.
            long[] noTrackIds = new long[0];
            remoteMediaClient.setActiveMediaTracks(noTrackIds);
        }
    }

    @Override
    public final void stop() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient
                    .stop()
                    .addStatusListener(
                            this::onStopResult);
        } else {
            // Without a session there is nothing to stop, and a saved play request is dropped.
            playPending = false;
        }
    }
}
