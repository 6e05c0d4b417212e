package com.longtailvideo.jwplayer.freewheel;

import android.util.Log;

/**
 * Stand-in for FreeWheel's ad client (an ad service that can't be had here). It takes the content
 * lifecycle calls the player makes and logs them; it has no ads to play.
 */
public class FwController {

    public void onContentLoaded() {
        Log.d("FwController", "contentLoaded");
    }

    public void onContentPlay() {
        Log.d("FwController", "contentPlay");
    }

    public void onBeforeComplete() {
        Log.d("FwController", "beforeComplete");
    }
}
