package player.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import player.bridge.WebPlayer;

import java.util.Map;

import config.PlayerConfig;

import player.events.PlayerCallbacks;

/**
 * What the host uses to drive one controller. Only one player exists at a time, and release must
 * precede each new startPlayer.
 */
public interface PlayerApi {
    void onAdStart();

    void release(boolean fromJavaScript);

    String getCurrentFile();

    Playback startPlayer(String uri, boolean autostart, long seekTo, boolean fromJavaScript, int type, Map<String, String> headers, float volume);

    void resume();

    void addPlayerCallbacks(PlayerCallbacks listener);

    void removePlayerCallbacks(PlayerCallbacks listener);

    void applySubtitleStyle(PlayerConfig options);

    void onAdPause();

    void onAdComplete();

    Playback getPlayback();

    void setEventTarget(WebPlayer target);

    void setAnalyticsListener(AnalyticsListener listener);

    /**
     * While an ad plays over the content, the content playback is held paused.
     */
    void setAdMode(boolean adMode);
}
