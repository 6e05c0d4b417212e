/*
 * The player's core event kinds. deliver switches on the constant and calls the one listener
 * interface that matches, checking each listener with instanceof first, so a single bus can hold
 * listeners of mixed types.
 */
package events;

import app.listeners.BufferListener;
import app.listeners.CastListener;
import app.listeners.CompleteListener;
import app.listeners.ErrorListener;
import app.listeners.FullscreenListener;
import app.listeners.PauseListener;
import app.listeners.PlayListener;
import app.listeners.PlaybackStartListener;
import app.model.BooleanPayload;
import app.model.DurationValue;
import app.model.EmptyPayload;
import app.model.ErrorPayload;
import app.model.NamedEndpoints;
import app.model.Payload;
import app.model.TitledPayload;
import app.model.TripleRef;
import app.model.ValueHolder;
import eventbus.Event;
import listeners.PlaybackListener;

/**
 * The player's own events, as the page reports them.
 */
public enum PlayerEvent implements Event {
    PLAY, PAUSE, BUFFER, ERROR, COMPLETE, FULLSCREEN, FIRST_FRAME, PLAYBACK_START, CAST;

    @Override
    public void deliver(Object listener, Payload payload) {
        // Most cases cast the payload without checking it, so a dispatcher must send PLAY a
        // ValueHolder, PAUSE a TripleRef and so on; a mismatch throws ClassCastException out of
        // EventBus.dispatch.
        switch (this) {
            case PLAY:
                if (listener instanceof PlayListener) ((PlayListener) listener).onPlay((ValueHolder) payload);
                break;
            case PAUSE:
                if (listener instanceof PauseListener) ((PauseListener) listener).onPause((TripleRef) payload);
                break;
            case BUFFER:
                if (listener instanceof BufferListener) ((BufferListener) listener).onBuffer((TitledPayload) payload);
                break;
            case ERROR:
                // ERROR also checks the payload: an ErrorPayload goes to
                // app.listeners.ErrorListener and a NamedEndpoints to handlers.ErrorListener, so a
                // listener implementing both hears whichever kind arrived.
                if (listener instanceof ErrorListener && payload instanceof ErrorPayload) ((ErrorListener) listener).onError((ErrorPayload) payload);
                if (listener instanceof handlers.ErrorListener && payload instanceof NamedEndpoints) ((handlers.ErrorListener) listener).onPlayerError((NamedEndpoints) payload);
                break;
            case COMPLETE:
                if (listener instanceof CompleteListener) ((CompleteListener) listener).onComplete((EmptyPayload) payload);
                break;
            case FULLSCREEN:
                // FULLSCREEN carries a NamedEndpoints, the same payload type as the handlers-side
                // ERROR.
                if (listener instanceof FullscreenListener) ((FullscreenListener) listener).onFullscreen((NamedEndpoints) payload);
                break;
            case FIRST_FRAME:
                if (listener instanceof PlaybackListener) ((PlaybackListener) listener).onFirstFrame((DurationValue) payload);
                break;
            case PLAYBACK_START:
                // PLAY and PLAYBACK_START both carry a ValueHolder but reach different interfaces.
                if (listener instanceof PlaybackStartListener) ((PlaybackStartListener) listener).onPlaybackStart((ValueHolder) payload);
                break;
            case CAST:
                if (listener instanceof CastListener) ((CastListener) listener).onCast((BooleanPayload) payload);
                break;
        }
    }
}
