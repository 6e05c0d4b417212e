/*
 * Callbacks for player state, errors, video size and track changes. onTracksChanged carries no
 * data, so listeners read the tracks themselves.
 */
package player.events;

/**
 * The player's state, error, track and video size callbacks, fanned out by EventForwarder.
 */
public interface PlaybackListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(Exception error);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onTracksChanged();
}
