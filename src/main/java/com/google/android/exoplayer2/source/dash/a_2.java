package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;

import java.util.List;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import com.google.android.exoplayer2.Format;

public interface a_2
        extends DashChunkSource {

    /**
     * Creates a DashChunkSource for one period of the manifest, covering the given adaptation sets
     * and track type.
     */
    public static interface a_3 extends DashChunkSource.Factory {

        public DashChunkSource createDashChunkSource(
                LoaderErrorThrower manifestLoaderErrorThrower,
                DashManifest manifest,
                int periodIndex,
                int[] adaptationSetIndices,
                ExoTrackSelection trackSelection,
                int trackType,
                long elapsedRealtimeOffsetMs,
                boolean enableEventMessageTrack,
                List<Format> closedCaptionFormats,
                PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgCallback,
                TransferListener transferListener);
    }

    void updateTrackSelection(ExoTrackSelection trackSelection);

    /**
     * Receives a replacement manifest and the index of the period within it.
     */
    void updateManifest(
            DashManifest manifest, int periodIndex);
}
