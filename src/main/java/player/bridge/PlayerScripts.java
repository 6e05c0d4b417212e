/*
 * Declares the calls Java makes on the page's own player, each sent to the page as a script.
 * UiScripts.getPlayerScripts hands out an instance. The int arguments pick entries from the page's
 * quality, captions and audio track lists.
 */
package player.bridge;

import java.util.List;

/**
 * The page player's own calls, sent as scripts.
 */
public interface PlayerScripts {
    void play();

    void setMute(boolean mute);

    void pause();

    void setQuality(int index);

    void setCues(List<Float> cues);

    void resolvePromise(String replacement);

    void setCaptions(int index);

    void setControls(boolean controls);

    void setViewable(boolean viewable);

    void next();

    void setFullscreen(boolean fullscreen);

    void skipAd();

    void trigger(String event, String data);

    void setBackground();

    void seek(double position);

    void registerPlaylistCallback();

    void setPlaybackRate(float rate);

    void clearPlaylistCallback();

    void setAudioTrack(int index);
}
