/*
 * Fixed settings holder: a DefaultLoadControl with the library's default buffer sizes, and
 * chunkless preparation turned off, so HLS preparation also loads media chunks.
 */
package com.longtailvideo.jwplayer.player;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

/**
 * ExoPlayer options the player view hands to the playback core: the buffering (load control) and
 * whether HLS streams are prepared from the master playlist alone (chunkless preparation).
 */
public final class ExoPlayerSettings {
    /**
     * Each settings object makes its own load control, so a new settings object gives a fresh one.
     */
    private final LoadControl loadControl = new DefaultLoadControl();
    /**
     * Final and false, so the getter always reports chunkless preparation as off.
     */
    private final boolean chunkLessPreparationEnabled = false;

    public LoadControl getLoadControl() {
        return loadControl;
    }

    public boolean isChunkLessPreparationEnabled() {
        return chunkLessPreparationEnabled;
    }
}
