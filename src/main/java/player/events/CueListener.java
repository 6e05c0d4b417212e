/*
 * Callback for the list of text cues the player renders.
 */
package player.events;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Receives the text cues the player renders.
 */
public interface CueListener {
    void onCuesChanged(List<Cue> cues);
}
