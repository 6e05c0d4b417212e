package player.core;

import android.view.Surface;

import java.util.List;

import t2.s0_2;
import t2.y_2;

/**
 * Wraps one underlying player. PlayerController creates one per startPlayer, then calls stop() and
 * drops it, so an instance is not reused after stop.
 */
public interface Playback {

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    void resetPlayer();

    void setVolume(float volume);

    float getVolume();

    boolean getPlayWhenReady();

    void start();

    void clearVideoSurface();

    void setVideoSurface(Surface surface);

    /**
     * Sets the playback speed.
     *
     * @param speed The factor by which playback will be sped up.
     */
    void setPlaybackSpeed(float speed);

    PlayerListenerRegistry getListenerRegistry();

    void seekTo(long position);

    void setMetadataListener(j3.f_2 metadataListener);

    s0_2 getTimeline();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getCurrentWindowIndex();

    void setTrackSelection(int rendererIndex, int trackIndex);

    int getRendererType(int rendererIndex);

    List<y_2> getRendererTracks(int i);

    boolean isPrepared();

    void prepare();

    void stop();
}
