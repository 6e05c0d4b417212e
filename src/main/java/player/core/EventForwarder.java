package player.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import p3.f0_2;

import t2.h0_2;
import t2.i0_2;
import t2.j0_2;
import t2.r0_2;
import t2.s0_2;

import listeners.AdListener;
import listeners.AnalyticsListener;
import listeners.PlaybackParamsListener;
import listeners.TimelineListener;
import listeners.VideoListener;

/**
 * Fans the underlying player's callbacks out to registered listeners. The lists are copy-on-write,
 * so a listener may unregister while being called.
 */
final class EventForwarder implements j0_2.a_2,
        j3.f_2,
        y3.k_2,
        l4.k_2,
        PlayerListenerRegistry {

    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlaybackParamsListener>
            metadataListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AdListener> adListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TimelineListener>
            timelineListeners = new CopyOnWriteArrayList<>();

    private AnalyticsListener analyticsListener;
    private final r0_2 player;

    /**
     * Registers itself for four kinds of player callbacks, and also registers the media source
     * listener for the same events as the third call.
     */
    EventForwarder(r0_2 player, MediaSourceListener eventListener) {
        this.player = player;
        player.O(this);
        player.P(this);
        player.N(this);
        player.Q(this);
        player.N(eventListener);
    }

    @Override
    public final void k() { }

    @Override
    public final void addTimelineListener(TimelineListener listener) {
        this.timelineListeners.add(listener);
    }

    @Override
    public final void h(s0_2 timeline, Object manifest, int reason) {
        for (TimelineListener timelineListener : this.timelineListeners) {
            timelineListener.onTimelineChanged(timeline, manifest);
        }

    }

    @Override
    public final void setTextTrackListener(u2.b_2 listener) {
        this.player.M(listener);
    }

    @Override
    public final void z() {
        for (VideoListener listener : this.videoListeners) {
            listener.onRenderedFirstFrame();
        }
    }

    @Override
    public final void q(List<y3.b_2> cues) {
        // Cues go through the AdListener list; PlayerController registers there to receive them.
        for (AdListener adlistener : this.adListeners) {
            adlistener.onCuesChanged(cues);
        }
    }

    @Override
    public final void setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
    }

    @Override
    public final void I(t2.g_2 format) {
        // Each format is passed to onPlaybackError, which PlayerController leaves empty.
        for (VideoListener listener : this.videoListeners) {
            listener.onPlaybackError(format);
        }
    }

    @Override
    public final void removeVideoListener(VideoListener listener) {
        this.videoListeners.remove(listener);
    }

    @Override
    public final void addPlaybackParamsListener(PlaybackParamsListener listener) {
        this.metadataListeners.add(listener);
    }

    @Override
    public final void removeAdListener(AdListener listener) {
        this.adListeners.remove(listener);
    }

    @Override
    public void P(boolean isLoading) {
        i0_2.a(this, isLoading);
    }

    @Override
    public void e(int reason) {
        i0_2.c(this, reason);
    }

    @Override
    public final void removePlaybackParamsListener(PlaybackParamsListener listener) {
        this.metadataListeners.remove(listener);
    }

    @Override
    public final void E(j3.a_2 metadata) {
        // A single analytics slot; metadata is dropped when none is set.
        if (this.analyticsListener != null) {
            this.analyticsListener.onMetadata(metadata);
        }
    }

    @Override
    public final void x(boolean playWhenReady, int currentState) {
        // PlayerController reacts to these calls in onPlayerStateChanged.
        for (VideoListener listener : this.videoListeners) {
            listener.onPlayerStateChanged(playWhenReady, currentState);
        }
    }

    @Override
    public final void removeTimelineListener(TimelineListener listener) {
        this.timelineListeners.remove(listener);
    }

    @Override
    public final void b(h0_2 playbackParams) {
        for (PlaybackParamsListener metadataListener : this.metadataListeners) {
            metadataListener.onPlaybackParametersChanged(playbackParams);
        }
    }


    @Override
    public final void addAdListener(AdListener listener) {
        adListeners.add(listener);
    }

    @Override
    public final void g(int reason) { }

    @Override
    public final void f(boolean isLoading) { }

    @Override
    public final void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void J(int width, int height) {
        l4.j_2.a(this, width, height);
    }

    @Override
    public final void removeTextTrackListener(u2.b_2 listener) {
        player.M(listener);
    }

    @Override
    public final void d(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (VideoListener listener : videoListeners) {
            listener.onVideoSizeChanged(w, h, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public final void D(f0_2 trackGroups, h4.k_2 trackSelections) { }
}
