/*
 * Caption event kinds that deliver routes to a CaptionsListener.
 */
package events;

import app.model.CaptionsRequest;
import app.model.CountValue;
import app.model.Payload;
import eventbus.Event;
import listeners.CaptionsListener;

/**
 * The captions list and the selected captions track.
 */
public enum CaptionEvent implements Event {
    CAPTIONS_LIST, CAPTIONS_CHANGED;

    @Override
    public void deliver(Object listener, Payload payload) {
        if (!(listener instanceof CaptionsListener)) return;
        // Every constant other than CAPTIONS_LIST goes to onSubtitleTrackChanged, so a constant
        // added to this enum would land there as well.
        if (this == CAPTIONS_LIST) {
            ((CaptionsListener) listener).onCaptionsRequested((CaptionsRequest) payload);
        } else {
            ((CaptionsListener) listener).onSubtitleTrackChanged((CountValue) payload);
        }
    }
}
