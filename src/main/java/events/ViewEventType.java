/*
 * View event kinds that deliver routes to three different listener interfaces, one per constant.
 */
package events;

import app.model.BooleanPayload;
import app.model.LayoutEvent;
import app.model.Payload;
import eventbus.Event;
import handlers.LayoutListener;
import handlers.PlayerStateListener;
import player.bridge.DisplayClickHandler;
import app.model.EmptyPayload;

/**
 * The player view's events: the control bar shown or hidden, the layout changed, a tap on the display.
 */
public enum ViewEventType implements Event {
    CONTROLBAR_VISIBILITY, LAYOUT, DISPLAY_CLICK;

    @Override
    public void deliver(Object listener, Payload payload) {
        // CONTROLBAR_VISIBILITY reaches PlayerStateListener.onTracksChanged with a BooleanPayload,
        // so search by the event rather than by the method's name.
        if (this == CONTROLBAR_VISIBILITY && listener instanceof PlayerStateListener) {
            ((PlayerStateListener) listener).onTracksChanged((BooleanPayload) payload);
        }
        if (this == LAYOUT && listener instanceof LayoutListener) {
            ((LayoutListener) listener).onLayoutChanged((LayoutEvent) payload);
        }
        // The three checks are separate ifs, but each tests a different constant, so at most one
        // of them runs.
        if (this == DISPLAY_CLICK && listener instanceof DisplayClickHandler) {
            ((DisplayClickHandler) listener).onDisplayClick((EmptyPayload) payload);
        }
    }
}
