/*
 * Adapts the app's player to IMA's VideoStreamPlayer interface. IMA hands it the stream URL
 * through loadUrl, which passes it on once to a waiting UrlCallback and records the stream type.
 * getContentProgress reports position and duration only after a PLAY event and until the next
 * playlist item, and subtracts the HLS period offset. ID3 TXXX frames and emsg messages from each
 * new playback are passed to the registered IMA callbacks, and ad break start and end switch the
 * web player's loading state.
 */
package ads.dai;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import app.model.IndexedRef;
import app.model.ValueHolder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import eventbus.EventBus;

import events.PlayerEvent;
import events.PlaylistEvent;

import java.util.HashMap;
import java.util.List;

import streams.StreamTypeResolver;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import player.bridge.WebPlayer;

import player.core.Playback;
import player.core.PlayerApi;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import app.listeners.PlayListener;
import listeners.PlaylistListener;

import player.events.PlayerCallbacks;

public final class ImaVideoStreamPlayer implements VideoStreamPlayer,
        MetadataOutput, PlayListener, PlaylistListener, PlayerCallbacks {
    /**
     * Scratch Period reused by getContentProgress; Timeline.getPeriod fills it in place instead of
     * allocating a new one.
     */
    private Timeline.Period period = new Timeline.Period();
    public PlayerApi player;
    private List<VideoStreamPlayerCallback> callbacks;
    /**
     * One-shot receiver for the stream URL that IMA loads; it is nulled after use.
     */
    public AdsController.UrlCallback urlCallback;
    private WebPlayer webPlayer;
    private AdsController.LogListener logListener;
    /**
     * Content type of the last URL passed on; only TYPE_HLS changes how progress is computed.
     */
    private int streamType = C.TYPE_OTHER;
    /**
     * True from a PLAY event until the next playlist item; progress reads as not ready while it is
     * false.
     */
    private boolean contentPlaying = false;

    /**
     * Registers for playback creation, playlist items and PLAY events. The callbacks list is kept
     * as given, so addCallback and removeCallback change the caller's list.
     */
    public ImaVideoStreamPlayer(List<VideoStreamPlayerCallback> callbacks,
                         AdsController.LogListener logListener,
                         PlayerApi player, EventBus<PlaylistEvent> playlistBus,
                         EventBus<PlayerEvent> firstFrameBus,
                         WebPlayer webPlayer) {
        this.player = player;
        this.callbacks = callbacks;
        this.webPlayer = webPlayer;
        this.logListener = logListener;
        player.addPlayerCallbacks(this);
        playlistBus.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        firstFrameBus.addListener(PlayerEvent.PLAY, this);
    }

    private void log(String text) {
        if (logListener != null) {
            logListener.onLog(text);
        }
    }

    @Override
    public void addCallback(VideoStreamPlayerCallback cb) {
        callbacks.add(cb);
    }

    @Override
    public VideoProgressUpdate getContentProgress() {

        // Not ready while no playback exists or content has not started, e.g. right after a
        // playlist item.
        if (player.getPlayback() == null || !contentPlaying) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        long time = player.getPlayback().getCurrentPosition();
        // HLS: subtract the current period's offset from the position
        if (streamType == C.TYPE_HLS) {
            Playback playback = player.getPlayback();
            long position = playback.getCurrentPosition();
            Timeline timeline = playback.getTimeline();
            // An empty timeline uses the raw position. Otherwise, for example, a position of 30000
            // with a period offset of -90000 gives 120000. The duration is passed on unchanged.
            time = timeline.isEmpty() ? position : position -
                    timeline.getPeriod(playback.getCurrentPeriodIndex(), period).getPositionInWindowMs();
        }
        return new VideoProgressUpdate(time, player.getPlayback().getDuration());
    }

    @Override
    public int getVolume() {
        return 100;
    }

    @Override
    public void loadUrl(String url,
                        List<HashMap<String, String>> subtitles) {
        // A URL that arrives with no callback waiting is dropped, and streamType stays as it was;
        // subtitles are not used.
        if (urlCallback != null) {
            Uri streamUri = Uri.parse(url);
            // Resolving the type here lets getContentProgress apply the HLS offset to later
            // progress reads.
            streamType = StreamTypeResolver.toContentType(StreamTypeResolver.resolve(streamUri));
            urlCallback.onStreamUrl(new UrlResult(url, true));
            urlCallback = null;
        }
    }

    @Override
    public void onAdBreakEnded() {
        webPlayer.setLoading(true);
        log("Ad Break Ended\n");
    }

    @Override
    public void onAdBreakStarted() {
        // Loading is turned off for the ad break, and onAdBreakEnded turns it back on.
        webPlayer.setLoading(false);
        log("Ad Break Started\n");
    }

    @Override
    public void onAdPeriodEnded() {
        log("Ad Period Ended\n");
    }

    @Override
    public void onAdPeriodStarted() {
        log("Ad Period Started\n");
    }

    @Override
    @SuppressFBWarnings(justification = "Code is copied directly from Google's example implementation", value = "DM_DEFAULT_ENCODING")
    public void onMetadata(Metadata metadataFrame) {
        // Passes each TXXX text frame's value, and each emsg message decoded with the platform
        // default charset, to every registered callback; other entries are skipped.
        for (int i = 0; i < metadataFrame.length(); i++) {
            Metadata.Entry frame = metadataFrame.get(i);
            if (frame instanceof TextInformationFrame) {
                TextInformationFrame uTextFrame = (TextInformationFrame) frame;
                if ("TXXX".equals(uTextFrame.id)) {
                    for (VideoStreamPlayerCallback cb : callbacks) {
                        cb.onUserTextReceived(uTextFrame.value);
                    }
                }
            } else if (frame instanceof EventMessage) {
                EventMessage mpgaFrame = (EventMessage) frame;
                String html = new String(mpgaFrame.messageData);
                for (VideoStreamPlayerCallback callback : callbacks) {
                    callback.onUserTextReceived(html);
                }
            }
        }
    }

    @Override
    public void pause() {
        webPlayer.skipAd();
    }

    @Override
    public void removeCallback(VideoStreamPlayerCallback cb) {
        callbacks.remove(cb);
    }

    @Override
    public void resume() {
        webPlayer.next();
    }

    @Override
    public void onPlaybackCreated(Playback playback) {
        // Each new playback registers this player so onMetadata receives its metadata.
        playback.addMetadataListener(this);
    }

    @Override
    public void onPlay(ValueHolder p) {
        contentPlaying = true;
    }

    @Override
    public void onPlaylistItem(IndexedRef p) {
        contentPlaying = false;
    }



    @Override
    public void seek(long time) {
        // The time is passed to the web player without any adjustment.
        webPlayer.seek(time);
        log("seek");
    }
}
