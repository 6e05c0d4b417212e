/*
 * Adapts one ExoPlayer and its DefaultTrackSelector to the Playback interface, and most calls pass
 * straight through. Track choice goes through the selector's parameters: a flat per-renderer index
 * is mapped to a group and a position within it, and that pair becomes a selection override. The
 * reported video track is cached in selectedVideoIndex, which setTrackSelection and
 * refreshSelections write and getSelectedTrack reads before it asks the player. Track lists exist
 * only once the selector has mapped tracks, and until then the lookups return an empty list or -1.
 */
package playback;

import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;

import player.core.Playback;
import player.core.PlayerListenerRegistry;

/**
 * The Playback over one ExoPlayer. Tracks are addressed per renderer (0 video, 1 audio, 2 text
 * with the default renderers) by their position across all of that renderer's track groups.
 */
public final class ExoPlayerPlayback implements Playback {

    public final SimpleExoPlayer exoPlayer;
    private final PlayerListenerRegistry listenerRegistry;
    private final DefaultTrackSelector trackSelector;

    /**
     * The video track reported as selected; follows adaptive switches when the caller updates it.
     */
    public int selectedVideoIndex = -1;

    public ExoPlayerPlayback(SimpleExoPlayer exoPlayer, PlayerListenerRegistry listenerRegistry,
                             DefaultTrackSelector trackSelector) {
        this.exoPlayer = exoPlayer;
        this.listenerRegistry = listenerRegistry;
        this.trackSelector = trackSelector;
    }

    @Override
    public int getPlaybackState() {
        return exoPlayer.getPlaybackState();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void resetPlayer() {
        // Stopping and then clearing leaves the player idle with no items, so isPrepared turns
        // false and the next start prepares again.
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
    }

    @Override
    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return exoPlayer.getVolume();
    }

    @Override
    public boolean getPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Prepares the player when neither prepare() nor an earlier start did.
     */
    @Override
    public void start() {
        // isPrepared is true in every state except idle, so repeated starts prepare once per idle
        // period.
        if (!isPrepared()) {
            exoPlayer.prepare();
        }
    }

    @Override
    public void clearVideoSurface() {
        exoPlayer.clearVideoSurface();
    }

    @Override
    public void setVideoSurface(Surface surface) {
        exoPlayer.setVideoSurface(surface);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        exoPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public PlayerListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    @Override
    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    @Override
    public void seekToLiveEdge() {
        // Goes to the default position of the current window, which for a live stream is its live
        // edge.
        exoPlayer.seekToDefaultPosition();
    }

    @Override
    public void addMetadataListener(MetadataOutput metadataListener) {
        exoPlayer.addMetadataOutput(metadataListener);
    }

    @Override
    public Timeline getTimeline() {
        return exoPlayer.getCurrentTimeline();
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentWindowIndex() {
        return exoPlayer.getCurrentWindowIndex();
    }

    @Override
    public int getCurrentPeriodIndex() {
        return exoPlayer.getCurrentPeriodIndex();
    }

    /**
     * A negative index clears the choice: video and audio go back to the selector's own (adaptive)
     * choice, and text is switched off.
     */
    @Override
    public void setTrackSelection(int rendererIndex, int trackIndex) {
        // Null until the selector has mapped the tracks of a prepared source; the call then
        // changes nothing.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null || rendererIndex >= info.getRendererCount()) {
            return;
        }
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        // Any earlier override for this renderer is dropped first, so at most one override is in
        // force per renderer.
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                .clearSelectionOverrides(rendererIndex);
        if (trackIndex >= 0) {
            // With groups of sizes 3 and 2, trackIndex 4 gives group 1, track 1; an index of 5 or
            // more returns without changing any parameter.
            int[] position = locate(groups, trackIndex);
            if (position == null) {
                return;
            }
            // Re-enables the renderer in case an earlier negative index switched it off as text.
            parameters.setRendererDisabled(rendererIndex, false)
                    .setSelectionOverride(rendererIndex, groups,
                            new DefaultTrackSelector.SelectionOverride(position[0], position[1]));
        } else if (info.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
            // Only the text renderer is disabled for a negative index; video and audio stay on
            // with no override.
            parameters.setRendererDisabled(rendererIndex, true);
        }
        trackSelector.setParameters(parameters);
        // Renderer 0 is taken as video, and the cache follows even a -1, which sends later reads
        // back to the player.
        if (rendererIndex == 0) {
            selectedVideoIndex = trackIndex;
        }
    }

    @Override
    public int getRendererType(int rendererIndex) {
        return exoPlayer.getRendererType(rendererIndex);
    }

    @Override
    public List<Format> getRendererTracks(int rendererIndex) {
        List<Format> formats = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null || rendererIndex >= info.getRendererCount()) {
            return formats;
        }
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        // Groups are flattened in order, the same order locate walks, so a flat index means the
        // same track in both places.
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) {
                formats.add(groups.get(g).getFormat(t));
            }
        }
        return formats;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        // A cached video choice wins over the player's report, so an adaptive switch stays
        // unreported until refreshSelections runs.
        if (rendererIndex == 0 && selectedVideoIndex != -1) {
            return selectedVideoIndex;
        }
        return findSelectedTrack(rendererIndex);
    }

    /**
     * Re-reads the video track the player has selected.
     */
    @Override
    public void refreshSelections() {
        // Stores -1 when the player has no matching selection yet.
        selectedVideoIndex = findSelectedTrack(0);
    }

    /**
     * Turns the text renderer back on, keeping whatever text track is chosen.
     */
    @Override
    public void enableTextTrack() {
        // Each text renderer gets its own setParameters call; buildUponParameters starts from the
        // current parameters, so existing overrides are kept.
        for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
            if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(i, false));
            }
        }
    }

    @Override
    public boolean isPrepared() {
        return exoPlayer.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE;
    }

    @Override
    public void prepare() {
        exoPlayer.prepare();
    }

    @Override
    public void release() {
        exoPlayer.release();
    }

    private int findSelectedTrack(int rendererIndex) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // Bounded by the length of the player's selection array rather than the mapped renderer
        // count.
        if (info == null || rendererIndex >= exoPlayer.getCurrentTrackSelections().length) {
            return -1;
        }
        TrackSelection selection = exoPlayer.getCurrentTrackSelections().get(rendererIndex);
        if (!(selection instanceof ExoTrackSelection)) {
            return -1;
        }
        Format selected = ((ExoTrackSelection) selection).getSelectedFormat();
        // Matched by Format equality against the flattened list, so a format that is not in that
        // list gives -1.
        return getRendererTracks(rendererIndex).indexOf(selected);
    }

    /**
     * The group and the track within it for a position across the renderer's groups.
     */
    private static int[] locate(TrackGroupArray groups, int trackIndex) {
        // Subtracts each group's size until the remainder fits inside one group.
        int remaining = trackIndex;
        for (int g = 0; g < groups.length; g++) {
            if (remaining < groups.get(g).length) {
                return new int[] {g, remaining};
            }
            remaining -= groups.get(g).length;
        }
        return null;
    }
}
