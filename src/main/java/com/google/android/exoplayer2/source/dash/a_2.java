package com.google.android.exoplayer2.source.dash;

import h4.j_2;

import j4.d0_2;
import j4.z_2;

import java.util.List;

import r3.h_2;

import t2.y_2;

public interface a_2
        extends h_2 {

    /**
     * Creates an a_2 for one period of the manifest, covering the given adaptation sets and track
     * type.
     */
    public static interface a_3 {

        public a_2 a(
                z_2 manifestLoaderErrorThrower,
                t3.b_2 manifest,
                int periodIndex,
                int[] adaptationSetIndices,
                j_2 trackSelection,
                int trackType,
                long elapsedRealtimeOffsetMs,
                boolean enableEventMessageTrack,
                List<y_2> closedCaptionFormats,
                e_2.c_2 playerEmsgCallback,
                d0_2 transferListener);
    }

    void b(j_2 trackSelection);

    /**
     * Receives a replacement manifest and the index of the period within it.
     */
    void c(
            t3.b_2 manifest, int periodIndex);
}
