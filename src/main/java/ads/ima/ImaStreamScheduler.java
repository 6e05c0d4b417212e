/*
 * Keeps two queues of breaks for the current item: scheduled, which holds breaks not yet due, and
 * dueBreaks, which holds breaks waiting to play. canPlayContent moves prerolls to the due queue
 * and starts a handler loop that calls update every 250 ms. update works offsets out from the
 * content duration and moves midrolls whose offset the position has reached; onContentComplete
 * moves the postroll. Only one break plays at a time: playNextBreak sets breakPlaying and asks the
 * controller to load the break's tag, and the completion or error hooks clear it. A new playlist
 * item rebuilds both queues from the stored breaks.
 */
package ads.ima;

import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import ads.model.AdBreak;
import ads.model.AdSource;
import app.media.MediaId;
import app.model.IndexedRef;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.PlaylistEvent;
import listeners.PlaylistListener;
import player.ads.PlaybackProvider;
import playlist.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Schedules the config's ad breaks at their offsets in the content: a preroll before content
 * plays, midrolls when the content progress reaches them, a postroll when the content completes.
 */
public final class ImaStreamScheduler
        implements AdScheduler, PlaylistListener {

    /**
     * How often the content progress is checked for a due break, in ms.
     */
    private static final long UPDATE_INTERVAL = 250L;

    private final ImaAdsController adsController;
    private final ContentProgressAdapter progressProvider;
    private final PlaybackProvider videoPlayer;
    private final EventBus<AdBreakEvent> adBus;
    private final EventBus<PlaylistEvent> playlistBus;
    private final Handler progressHandler;
    private final SchedulerCallback schedulerCallback;
    /**
     * Breaks not yet due; an offset of -1 marks a preroll and -2 a postroll, as playNextBreak maps
     * them.
     */
    private final List<AdBreakOffset> scheduled = new ArrayList<>();
    // Breaks that are due, in the order they play
    private final LinkedList<AdBreakOffset> dueBreaks = new LinkedList<>();
    /**
     * Kept so that reset can rebuild the queues for every item.
     */
    private List<AdBreak> adBreaks = Collections.emptyList();
    /**
     * Long.MIN_VALUE means no duration has been seen yet, so the first real duration always
     * triggers calculateOffsets.
     */
    private long calculatedDuration = Long.MIN_VALUE;
    private boolean running;
    /**
     * True from playNextBreak until breakEnded; while it is set, update does nothing and
     * canPlayContent returns false.
     */
    private boolean breakPlaying;
    private boolean prerollActive;
    private boolean postrollActive;
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            update();
            if (running) {
                // Reposts itself only while running, so clearing running and removing the callback
                // stops the loop.
                progressHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    ImaStreamScheduler(ImaAdsController adsController, ContentProgressAdapter progressProvider,
                       PlaybackProvider videoPlayer, EventBus<AdBreakEvent> adBus,
                       EventBus<PlaylistEvent> playlistBus, Handler progressHandler,
                       SchedulerCallback schedulerCallback) {
        this.adsController = adsController;
        this.progressProvider = progressProvider;
        this.videoPlayer = videoPlayer;
        this.adBus = adBus;
        this.playlistBus = playlistBus;
        this.progressHandler = progressHandler;
        this.schedulerCallback = schedulerCallback;
        // Removed again in release().
        playlistBus.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    @Override
    public final void schedule(AdSource adSource, List<Segment> segments) {
        // The config's breaks, or else those of the first item that carries any.
        List<AdBreak> breaks = adSource != null ? adSource.getAdBreaks() : null;
        // Item breaks are used only when the config has none; the first segment with a non-empty
        // list wins, and later items' breaks are ignored.
        if ((breaks == null || breaks.isEmpty()) && segments != null) {
            for (Segment segment : segments) {
                if (segment.getAdBreaks() != null && !segment.getAdBreaks().isEmpty()) {
                    breaks = segment.getAdBreaks();
                    break;
                }
            }
        }
        // A null result falls back to an empty list, so reset never iterates null.
        adBreaks = breaks != null ? breaks : Collections.<AdBreak>emptyList();
        // reset also clears any due, playing, preroll or postroll state left from a previous
        // schedule.
        reset();
    }

    /**
     * Starts checking the content progress; breaks before the given position (ms) are skipped.
     */
    public final void start(long position) {
        // Offsets are worked out first, so the comparison below uses this content's duration.
        if (position > 0) {
            calculateOffsets(videoPlayer.getDuration());
            for (AdBreakOffset offset : new ArrayList<>(scheduled)) {
                // Drops the preroll and any midroll before the start position, e.g. starting at
                // 60000 ms drops a break at 30000 ms but keeps one at 90000 ms and the postroll
                // (&& binds before ||).
                if (offset.offset >= 0 && offset.offset < position || offset.offset == -1L) {
                    scheduled.remove(offset);
                }
            }
        }
        // The running flag stops repeated calls, such as one from each canPlayContent, from
        // posting a second loop.
        if (!running) {
            running = true;
            progressHandler.postDelayed(updateTask, UPDATE_INTERVAL);
        }
    }

    /**
     * True while another due break waits to play after the current one.
     */
    public final boolean isAdBreakPending() {
        return !dueBreaks.isEmpty();
    }

    @Override
    public final void onPlaylistItem(IndexedRef indexedRef) {
        // Each item plays the schedule afresh.
        reset();
    }

    @Override
    public final boolean canPlayContent() {
        if (breakPlaying) {
            return false;
        }
        // A preroll plays before the content starts. Offsets stay worked out for the duration
        // update last saw, as a reloaded content's duration is not known yet.
        for (AdBreakOffset offset : new ArrayList<>(scheduled)) {
            // A result of -1 marks a preroll, which moves to the due queue.
            if (offset.calculateOffset(calculatedDuration) == -1L) {
                scheduled.remove(offset);
                dueBreaks.add(offset);
            }
        }
        // Progress is watched from here on, so midrolls follow a preroll too.
        start(0);
        if (!dueBreaks.isEmpty()) {
            prerollActive = true;
            // Returning false after the break starts tells the caller to hold content back.
            playNextBreak();
            return false;
        }
        return true;
    }

    @Override
    public final void update() {
        if (breakPlaying) {
            return;
        }
        // A break that came due while another played goes next.
        if (!dueBreaks.isEmpty()) {
            playNextBreak();
            return;
        }
        VideoProgressUpdate progress = progressProvider.getContentProgress();
        // When the content time is not yet known, nothing is checked on this tick.
        if (progress == VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
            return;
        }
        long duration = progress.getDurationMs();
        // Offsets are recalculated only when the duration changes, e.g. once it becomes known
        // after a reload.
        if (duration != calculatedDuration) {
            calculateOffsets(duration);
        }
        long position = progress.getCurrentTimeMs();
        for (AdBreakOffset offset : new ArrayList<>(scheduled)) {
            // Negative offsets (pre and post) never come due here. For example, at position 45000
            // ms, breaks at 30000 and 45000 both move, in scheduled order.
            if (offset.offset >= 0 && offset.offset <= position) {
                scheduled.remove(offset);
                dueBreaks.add(offset);
            }
        }
        if (!dueBreaks.isEmpty()) {
            // A midroll clears the preroll flag left over from an earlier preroll.
            prerollActive = false;
            playNextBreak();
        }
    }

    @Override
    public final void setCuePoints(List<Float> cuePoints) {
        // The breaks' own offsets are the cue points here; IMA's are those of one tag.
    }

    /**
     * After the postroll the item is complete: content is not played again.
     */
    @Override
    public final boolean resumesContent() {
        return !postrollActive;
    }

    @Override
    public final boolean hasPendingPostroll() {
        for (AdBreakOffset offset : scheduled) {
            // -2 marks a postroll that has not yet moved to the due queue.
            if (offset.offset == -2L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isPostrollActive() {
        return postrollActive;
    }

    @Override
    public final boolean isPrerollActive() {
        return prerollActive;
    }

    @Override
    public final void onAllAdsCompleted() {
        breakEnded();
    }

    /**
     * A postroll that fails ends the item, as a played one does.
     */
    @Override
    public final void onAdError() {
        breakEnded();
        // Completion is signalled only when the failed break was a postroll and no due break
        // remains after it.
        if (postrollActive && dueBreaks.isEmpty()) {
            adsController.signalComplete();
        }
    }

    @Override
    public final void onContentComplete() {
        // The progress loop stops first, so no midroll can come due after the content has ended.
        running = false;
        progressHandler.removeCallbacks(updateTask);
        for (AdBreakOffset offset : new ArrayList<>(scheduled)) {
            // Offsets are recomputed from the player's duration; only results of -2, the
            // postrolls, are queued.
            if (offset.calculateOffset(videoPlayer.getDuration()) == -2L) {
                scheduled.remove(offset);
                dueBreaks.add(offset);
            }
        }
        if (!dueBreaks.isEmpty()) {
            postrollActive = true;
            playNextBreak();
        }
    }

    @Override
    public final boolean hasPendingAds() {
        // A postroll still in scheduled counts, so ads stay pending until the content completes.
        return breakPlaying || !dueBreaks.isEmpty() || hasPendingPostroll();
    }

    @Override
    public final boolean isFinished() {
        // True only when nothing plays, waits or remains scheduled; a postroll that never came due
        // keeps this false.
        return !breakPlaying && dueBreaks.isEmpty() && scheduled.isEmpty();
    }

    @Override
    public final void release() {
        running = false;
        progressHandler.removeCallbacks(updateTask);
        // Pairs with the listener added in the constructor.
        playlistBus.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    private void reset() {
        scheduled.clear();
        dueBreaks.clear();
        for (AdBreak adBreak : adBreaks) {
            scheduled.add(new AdBreakOffset(adBreak));
        }
        // Offsets must be worked out again, because the new item's duration is not yet known.
        calculatedDuration = Long.MIN_VALUE;
        breakPlaying = false;
        prerollActive = false;
        postrollActive = false;
    }

    /**
     * Works out every offset for the duration and reports the midroll cue points.
     */
    private void calculateOffsets(long duration) {
        calculatedDuration = duration;
        List<Float> cuePoints = new ArrayList<>();
        for (AdBreakOffset offset : scheduled) {
            long ms = offset.calculateOffset(duration);
            // Only positive offsets become cue points, converted to seconds, e.g. 90000 ms gives
            // 90.0; pre (-1), post (-2) and zero are left out.
            if (ms > 0) {
                cuePoints.add(ms / 1000f);
            }
        }
        // Cue points are reported in ascending order, whatever the order of the breaks.
        Collections.sort(cuePoints);
        if (schedulerCallback != null) {
            schedulerCallback.onCuePointsChanged(cuePoints);
        }
    }

    private void playNextBreak() {
        // Every caller checks that dueBreaks is non-empty before calling this.
        AdBreakOffset next = dueBreaks.poll();
        breakPlaying = true;
        // The break's kind comes from its worked-out offset: -1 is a preroll, -2 a postroll,
        // anything else a midroll.
        MediaId position = next.offset == -1L ? MediaId.PRE : next.offset == -2L ? MediaId.POST : MediaId.MID;
        // The break's configured offset is passed along with its tag and custom parameters.
        adsController.loadAdsWithParams(next.adBreak.getTag(), position, next.adBreak.getOffset(),
                next.adBreak.getCustomParams());
        // Content is paused after the load request, for midrolls as well as prerolls and
        // postrolls.
        adsController.pauseContent();
    }

    private void breakEnded() {
        // The next due break, if any, is played by the next update.
        breakPlaying = false;
    }
}
