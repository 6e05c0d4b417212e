/*
 * Receives both CaptionEvent kinds: the list of available captions and the newly selected track.
 */
package listeners;

import app.model.CaptionsRequest;
import app.model.CountValue;

/**
 * Hears the captions list and the selected captions track.
 */
public interface CaptionsListener {
    void onCaptionsRequested(CaptionsRequest captionsRequest);

    void onSubtitleTrackChanged(CountValue value);
}
