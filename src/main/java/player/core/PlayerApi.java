package player.core;

import player.bridge.WebPlayer;

import java.util.Map;

import configuration.PlayerConfig;

import listeners.PlayerCreatedListener;

/**
 * What the host uses to drive one controller. Only one player exists at a time, and stop must
 * precede each new startPlayer.
 */
public interface PlayerApi {
    void onAdStart();

    void stop(boolean fromJavaScript);

    String getUrl();

    Playback startPlayer(String uri, boolean autostart, long seekTo, boolean fromJavaScript, int type, Map<String, String> headers, float volume);

    void resume();

    void addListener(PlayerCreatedListener listener);

    void removeListener(PlayerCreatedListener listener);

    void applySubtitleStyle(PlayerConfig options);

    void onAdPause();

    void onAdComplete();

    Playback getPlayer();

    void setEventTarget(WebPlayer target);

    void setTextTrackListener(u2.b_2 listener);
}
