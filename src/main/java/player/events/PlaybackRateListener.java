/*
 * Callback for changes to the playback parameters, such as speed.
 */
package player.events;

import com.google.android.exoplayer2.PlaybackParameters;

/**
 * Receives changes of the player's playback parameters (speed).
 */
public interface PlaybackRateListener {
    void onPlaybackParametersChanged(PlaybackParameters parameters);
}
