package com.longtailvideo.jwplayer.freewheel;

import android.util.Log;

import player.core.Playback;
import player.core.PlayerApi;

/**
 * Stand-in for FreeWheel's ad client (an ad service that can't be had here). It takes the content
 * lifecycle calls the player makes and logs them; it has no ads to play, so content play it takes
 * over goes straight on to the content.
 */
public class FwController {
    private static final String TAG = "FwController";

    private final PlayerApi player;

    public FwController(PlayerApi player) {
        this.player = player;
    }

    public void onContentLoaded() {
        Log.d(TAG, "contentLoaded");
    }

    public void onContentPlay() {
        Log.d(TAG, "contentPlay");
        Playback playback = player.getPlayback();
        if (playback != null) {
            playback.setPlayWhenReady(true);
        }
    }

    public void onBeforeComplete() {
        Log.d(TAG, "beforeComplete");
    }
}
