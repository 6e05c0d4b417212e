package ads.ima;

import java.util.List;

import ads.model.AdSource;
import ads.model.AdSourceException;
import ads.model.Vmap;
import app.media.MediaId;
import app.model.IndexedRef;
import eventbus.EventBus;
import events.PlaylistEvent;
import listeners.PlaylistListener;
import playlist.Segment;

/**
 * Implements logic for scheduling Ad based on playlist items
 */
public final class ImaPlaylistScheduler
        implements AdScheduler, PlaylistListener {

    private final ImaAdsController adsController;
    private final EventBus<PlaylistEvent> playlistEvents;
    private boolean preRollPending;
    private boolean preRollActive;
    private boolean postRollPending;
    private boolean postRollActive;
    private Vmap vmap;

    public ImaPlaylistScheduler(ImaAdsController adsController, EventBus<PlaylistEvent>
            playlistEvents) {
        this.adsController = adsController;
        this.playlistEvents = playlistEvents;
        // Removed again in release().
        playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    @Override
    public final void onPlaylistItem(IndexedRef indexedRef) {
        // Load Ads for current playlist item
        adsController.loadAds(vmap.getTagUrl(), MediaId.UNKNOWN, "");
    }

    @Override
    public final void schedule(AdSource adSource, List<Segment> segments) {
        // Only VMAP sources are accepted; any other source throws AdSourceException.
        if (!(adSource instanceof Vmap)) {
            throw new AdSourceException("ImaPlaylistScheduler can only schedule VMAPs");
        }
        vmap = (Vmap) adSource;
    }

    @Override
    public final boolean canPlayContent() {
        // Pause the content for the ads unless it is already paused
        if (!adsController.contentPaused) {
            // The first call pauses the content and refuses playback. Later calls allow it once
            // the controller reports the content as paused.
            adsController.pauseContent();
            return false;
        }
        return true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void setCuePoints(List<Float> cuePoints) {
        // Remember pending postroll (-1) and preroll (0) breaks
        for (Float cuePoint : cuePoints) {
            // -1 marks a postroll and 0 a preroll.
            if (cuePoint.floatValue() == -1.0F) {
                postRollPending = true;
            } else if (cuePoint.floatValue() == 0.0F) {
                preRollPending = true;
            }
        }

        // Only cue points after the start of the content are passed on
        for (int i = 0; i < cuePoints.size(); i++) {
            // Removes in place, so the caller's list must be mutable; the i-- re-checks the
            // element that shifted into index i. Example: [0, 15, -1] becomes [15].
            if (cuePoints.get(i) <= 0) {
                cuePoints.remove(i);
                i--;
            }
        }

        adsController.updateCuePoints(cuePoints);
    }

    @Override
    public final boolean resumesContent() {
        return true;
    }

    @Override
    public final boolean hasPendingPostroll() {
        return postRollPending;
    }

    @Override
    public final boolean isPostrollActive() {
        return postRollActive;
    }

    @Override
    public final boolean isPrerollActive() {
        return preRollActive;
    }

    @Override
    public final void onAllAdsCompleted() {
        // Pending flags become active flags, so after all ads complete, isPostrollActive tells
        // whether the finished run had a postroll, and nothing stays pending.
        postRollActive = postRollPending;
        preRollActive = preRollPending;
        postRollPending = false;
        preRollPending = false;
    }

    @Override
    public final void onAdError() {
    }

    @Override
    public final void onContentComplete() {
        // IMA plays the VMAP postroll itself once the controller reports content complete.
    }

    @Override
    public final boolean hasPendingAds() {
        // Asked at content end, when IMA has played the preroll already; only a postroll is left.
        return postRollPending;
    }

    @Override
    public final boolean isFinished() {
        return !hasPendingAds();
    }

    @Override
    public final void release() {
        playlistEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }
}
