/*
 * Acts as IMA's VideoAdPlayer on top of the native player: loadAd opens the ad's media paused,
 * playAd starts it, pauseAd and stopAd halt it, and IMA polls getAdProgress for the position and
 * the end. The started and paused flags decide which callback a play sends, onPlay the first time
 * and onResume after a pause. adPlaying gates the progress reports. Registered callbacks are told
 * of each step; release drops them along with the playback.
 */
package ads.ima;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.Player;

import player.bridge.WebPlayer;
import player.core.Playback;
import player.core.PlayerApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The video ad player IMA drives: it plays each ad's media on the native player and tells IMA's
 * callbacks what the playback does.
 */
public final class AdPlayer
        implements VideoAdPlayer {

    private final PlayerApi player;
    private final WebPlayer webPlayer;
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
    /**
     * Package-visible; true from playAd until stopAd, release, or the end being seen in
     * getAdProgress.
     */
    boolean adPlaying;
    ImaAdEventTracker eventTracker;
    private AdMediaInfo currentAd;
    private Playback playback;
    private boolean started;
    private boolean paused;

    public AdPlayer(PlayerApi player, WebPlayer webPlayer) {
        this.player = player;
        this.webPlayer = webPlayer;
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        // A new ad clears both flags, so its first playAd sends onPlay.
        currentAd = adMediaInfo;
        started = false;
        paused = false;
        // Loaded paused at the start; playAd starts it.
        playback = player.startPlayer(adMediaInfo.getUrl(), false, 0L, false, -1, null, 1.0F);
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onLoaded(adMediaInfo);
        }
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        adPlaying = true;
        player.onAdStart();
        if (playback != null) {
            playback.setPlayWhenReady(true);
        }
        for (VideoAdPlayerCallback callback : callbacks) {
            // After a pause the callbacks get onResume, on the first play they get onPlay, and a
            // repeated play with no pause in between sends nothing.
            if (paused) {
                callback.onResume(adMediaInfo);
            } else if (!started) {
                callback.onPlay(adMediaInfo);
            }
        }
        started = true;
        paused = false;
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        if (playback != null) {
            playback.setPlayWhenReady(false);
        }
        player.onAdPause();
        paused = true;
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onPause(adMediaInfo);
        }
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        adPlaying = false;
        if (playback != null) {
            playback.setPlayWhenReady(false);
        }
        player.onAdComplete();
        // Clearing the ad stops resume from replaying it and stops getAdProgress from reporting
        // its end.
        currentAd = null;
    }

    /**
     * Resumes a paused ad, as the content's play button does while a break runs.
     */
    public void resume() {
        // Only a paused ad that is still loaded is resumed; playAd then sends onResume.
        if (currentAd != null && paused) {
            playAd(currentAd);
        }
    }

    /**
     * IMA resumed the ad itself.
     */
    public void onAdResumed() {
        adPlaying = true;
        paused = false;
    }

    @Override
    public void release() {
        adPlaying = false;
        currentAd = null;
        playback = null;
        callbacks.clear();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * IMA polls this while an ad plays; the first poll after the media ended reports the end.
     */
    @Override
    public VideoProgressUpdate getAdProgress() {
        // Reports not ready before the ad plays, after it stopped, and while the duration is
        // unknown (zero or less).
        if (!adPlaying || playback == null || playback.getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        if (playback.getPlaybackState() == Player.STATE_ENDED && currentAd != null) {
            AdMediaInfo endedAd = currentAd;
            adPlaying = false;
            currentAd = null;
            // A copy of the list is iterated, so a callback may remove itself in onEnded.
            // adPlaying is already false here, so later polls report not ready and the end is sent
            // only once.
            for (VideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
                callback.onEnded(endedAd);
            }
        }
        return new VideoProgressUpdate(playback.getCurrentPosition(), playback.getDuration());
    }

    @Override
    public int getVolume() {
        // The volume fraction is scaled to a percent and truncated, e.g. 0.5 gives 50; with no
        // playback, 100 is returned.
        return playback != null ? (int) (playback.getVolume() * 100) : 100;
    }
}
