/*
 * Ad event kinds dispatched through EventBus; deliver routes AD_BREAK_START and AD_BREAK_END to
 * the matching AdBreakListener method.
 */
package events;

import app.model.ErrorPayload;
import app.model.Payload;
import app.model.ValuePair;
import eventbus.Event;
import listeners.AdBreakListener;

/**
 * The ad events: ad breaks starting and ending, an ad playing, paused, resumed, the cue points changing.
 */
public enum AdBreakEvent implements Event {
    AD_BREAK_START, AD_BREAK_END, AD_PLAY, PAUSED, RESUMED, CUEPOINTS_CHANGED;

    @Override
    public void deliver(Object listener, Payload payload) {
        // Listeners of other types on the same bus are skipped silently, but a payload of the
        // wrong class throws ClassCastException.
        if (!(listener instanceof AdBreakListener)) return;
        if (this == AD_BREAK_START) {
            ((AdBreakListener) listener).onAdBreakStart((ErrorPayload) payload);
        } else if (this == AD_BREAK_END) {
            ((AdBreakListener) listener).onAdBreakEnd((ValuePair) payload);
        }
    }
}
