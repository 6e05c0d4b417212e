package player.core;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import java.util.List;

/**
 * Wraps one underlying player. PlayerController creates one per startPlayer, then calls release()
 * and drops it, so an instance is not reused after release.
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

    void addMetadataListener(MetadataOutput metadataListener);

    Timeline getTimeline();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getCurrentWindowIndex();

    int getCurrentPeriodIndex();

    void setTrackSelection(int rendererIndex, int trackIndex);

    int getRendererType(int rendererIndex);

    List<Format> getRendererTracks(int rendererIndex);

    /**
     * Index into getRendererTracks(rendererIndex) of the selected track, or -1 for none.
     */
    int getSelectedTrack(int rendererIndex);

    void refreshSelections();

    void enableTextTrack();

    void seekToLiveEdge();

    boolean isPrepared();

    void prepare();

    void release();
}
