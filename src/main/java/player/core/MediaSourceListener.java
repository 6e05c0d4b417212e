/*
 * Logs, under one tag, what one player, its media source and its DRM session manager report. That
 * covers state changes, playback, load and DRM errors, loaded keys and the mapped tracks. The only
 * state it keeps is the track selector, which onTracksChanged reads to describe the tracks.
 * Nothing is handled or retried here, only logged.
 */
package player.core;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs one player's events: its state, errors and tracks, the media source's load errors and the
 * DRM session manager's keys and errors.
 */
final class MediaSourceListener implements Player.EventListener, MediaSourceEventListener,
        DrmSessionEventListener {
    private static final String TAG = "MediaSourceListener";

    private final MappingTrackSelector trackSelector;

    MediaSourceListener(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Reads the selector's mapped info instead of the passed arrays. The info is null until
        // tracks have been mapped, and then an empty list is logged.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            Log.d(TAG, "tracks []");
            return;
        }
        // Logs one line per renderer: a renderer at index 0 of type 2 with one group logs
        // "renderer 0 (type 2): 1 groups".
        for (int i = 0; i < info.getRendererCount(); i++) {
            Log.d(TAG, "renderer " + i + " (type " + info.getRendererType(i) + "): "
                    + info.getTrackGroups(i).length + " groups");
        }
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
        // Canceled loads are logged as errors just like failed ones. Passing the throwable adds
        // its stack trace to the log.
        Log.e(TAG, "loadError " + loadEventInfo.uri, error);
    }

    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                         Exception error) {
        Log.e(TAG, "drmSessionManagerError", error);
    }
}
