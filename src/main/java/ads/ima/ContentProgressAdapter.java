/*
 * Reports content position and duration to the IMA SDK from the player's current Playback, or
 * not-ready while an ad plays, no playback exists or the position is still -1.
 */
package ads.ima;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import player.core.Playback;
import player.core.PlayerApi;

public final class ContentProgressAdapter
        implements ContentProgressProvider {

    private final PlayerApi player;
    /**
     * Set by the controller for each ad request and cleared on release; while null, no ad counts
     * as playing.
     */
    AdPlayer adPlayer;

    public ContentProgressAdapter(PlayerApi player) {
        this.player = player;
    }

    @Override
    public final VideoProgressUpdate getContentProgress() {
        Playback playback = player.getPlayback();

        boolean adPlaying = adPlayer != null && adPlayer.adPlaying;
        if (adPlaying || playback == null || playback.getCurrentPosition() == -1) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        return new VideoProgressUpdate(playback.getCurrentPosition(), playback.getDuration());
    }
}
