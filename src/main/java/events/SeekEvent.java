/*
 * Seek and time event kinds; deliver switches on the constant and calls the matching listener
 * after an instanceof check.
 */
package events;

import app.listeners.SeekListener;
import app.listeners.TimeListener;
import app.model.DoublePayload;
import app.model.DoubleRangePayload;
import app.model.NamedRangePayload;
import app.model.Payload;
import app.model.SourcedLabelPayload;
import eventbus.Event;
import listeners.TimeRangeListener;

/**
 * Seeking and the playback time.
 */
public enum SeekEvent implements Event {
    SEEK, SEEKED, TIME;

    @Override
    public void deliver(Object listener, Payload payload) {
        switch (this) {
            case SEEK:
                if (listener instanceof SeekListener) ((SeekListener) listener).onSeek((SourcedLabelPayload) payload);
                break;
            case SEEKED:
                // Written fully qualified because the imported TimeListener is
                // app.listeners.TimeListener, which TIME uses instead.
                if (listener instanceof listeners.TimeListener) ((listeners.TimeListener) listener).onSeeked((DoublePayload) payload);
                break;
            case TIME:
                // TIME checks the payload class as well: a NamedRangePayload goes to onTime and a
                // DoubleRangePayload to onTimeRange, so one event kind serves both listener kinds.
                if (listener instanceof TimeListener && payload instanceof NamedRangePayload) ((TimeListener) listener).onTime((NamedRangePayload) payload);
                if (listener instanceof TimeRangeListener && payload instanceof DoubleRangePayload) ((TimeRangeListener) listener).onTimeRange((DoubleRangePayload) payload);
                break;
        }
    }
}
