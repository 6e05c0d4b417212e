/*
 * Registers itself with one player for state, text, metadata and video events and passes each
 * event on to the listeners kept for that kind. It also serves as that player's listener registry.
 * Analytics listeners are not stored here; they are added to and removed from the player directly.
 * The constructor also attaches the media source listener to the player, so both receive player
 * events from construction on. Events that have no listener list, such as seek completion or
 * loading changes, are received and dropped.
 */
package player.core;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import player.events.CueListener;
import player.events.MetadataListener;
import player.events.PlaybackListener;
import player.events.PlaybackRateListener;
import player.events.TimelineListener;

final class EventForwarder implements Player.EventListener,
        MetadataOutput,
        TextOutput,
        VideoListener,
        PlayerListenerRegistry {

    /**
     * Copy-on-write lists let a listener add or remove listeners during dispatch, since each loop
     * walks a snapshot. Duplicates are allowed, so a listener added twice fires twice.
     */
    private final CopyOnWriteArrayList<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlaybackRateListener>
            playbackRateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CueListener> cueListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TimelineListener>
            timelineListeners = new CopyOnWriteArrayList<>();

    /**
     * There is only one metadata listener: setting another replaces it, and setting null stops
     * metadata delivery.
     */
    private MetadataListener metadataListener;
    private final SimpleExoPlayer player;

    EventForwarder(SimpleExoPlayer player, MediaSourceListener eventListener) {
        this.player = player;
        // Registration happens in the constructor, so events may arrive before any listener is
        // added; those events go to empty lists.
        player.addVideoListener(this);
        player.addTextOutput(this);
        player.addListener(this);
        player.addMetadataOutput(this);
        player.addListener(eventListener);
    }

    /**
     * Seek completion is received but not forwarded.
     */
    @Override
    public final void onSeekProcessed() { }

    @Override
    public final void addTimelineListener(TimelineListener listener) {
        this.timelineListeners.add(listener);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // The change reason is dropped; timeline listeners get only the timeline and the manifest.
        for (TimelineListener timelineListener : this.timelineListeners) {
            timelineListener.onTimelineChanged(timeline, manifest);
        }

    }

    @Override
    public final void addAnalyticsListener(AnalyticsListener listener) {
        // Passed straight to the player, so removal must go through removeAnalyticsListener with
        // the same instance.
        this.player.addAnalyticsListener(listener);
    }

    @Override
    public final void onRenderedFirstFrame() { }

    @Override
    public final void onCues(List<Cue> cues) {
        // Cues go through the CueListener list; PlayerController registers there to receive them.
        for (CueListener listener : this.cueListeners) {
            listener.onCuesChanged(cues);
        }
    }

    @Override
    public final void setMetadataListener(MetadataListener listener) {
        this.metadataListener = listener;
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // Each error is passed to onPlayerError, which PlayerController leaves empty.
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public final void removePlaybackListener(PlaybackListener listener) {
        // Removing a listener that was never added does nothing; for a listener added twice, only
        // one copy is removed.
        this.playbackListeners.remove(listener);
    }

    @Override
    public final void addPlaybackRateListener(PlaybackRateListener listener) {
        this.playbackRateListeners.add(listener);
    }

    @Override
    public final void removeCueListener(CueListener listener) {
        this.cueListeners.remove(listener);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Delegates to the interface default, so this callback is received but not forwarded to
        // anyone.
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public final void removePlaybackRateListener(PlaybackRateListener listener) {
        this.playbackRateListeners.remove(listener);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        // A single metadata slot; metadata is dropped when none is set.
        if (this.metadataListener != null) {
            this.metadataListener.onMetadata(metadata);
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int currentState) {
        // Forwarded unchanged; PlayerController uses these pairs to decide when to hide its
        // overlay.
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlayerStateChanged(playWhenReady, currentState);
        }
    }

    @Override
    public final void removeTimelineListener(TimelineListener listener) {
        this.timelineListeners.remove(listener);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParams) {
        // The whole parameters object is forwarded, so listeners read speed and pitch from it
        // themselves.
        for (PlaybackRateListener listener : this.playbackRateListeners) {
            listener.onPlaybackParametersChanged(playbackParams);
        }
    }


    @Override
    public final void addCueListener(CueListener listener) {
        cueListeners.add(listener);
    }

    @Override
    public final void onPositionDiscontinuity(int reason) { }

    @Override
    public final void onLoadingChanged(boolean isLoading) { }

    @Override
    public final void addPlaybackListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void removeAnalyticsListener(AnalyticsListener listener) {
        player.removeAnalyticsListener(listener);
    }

    @Override
    public final void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (PlaybackListener listener : playbackListeners) {
            // Video size goes to the playback listeners rather than to a separate list;
            // PlayerController passes it on to its host callbacks.
            listener.onVideoSizeChanged(w, h, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Track groups and selections are dropped: listeners only learn that tracks changed and
        // must ask the playback for details.
        for (PlaybackListener listener : playbackListeners) {
            listener.onTracksChanged();
        }
    }
}
