/*
 * Listens on the ad bus for break start and end. A start sets running, dispatches CONTENT_PAUSE
 * with the start payload and schedules tick on the main looper. Each tick runs the update task and
 * reposts itself one second later while running holds. An end clears running, cancels the pending
 * tick and dispatches CONTENT_RESUME. The running flag turns a repeated start or an unmatched end
 * into a no-op.
 */
package ads.timing;

import android.os.Handler;
import android.os.Looper;

import app.model.ErrorPayload;
import app.model.ValuePair;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.ContentEvent;
import listeners.AdBreakListener;

/**
 * Runs an update task every second while an ad break plays, and tells the content listeners that
 * content paused for the break and resumed after it.
 */
public final class AdBreakTimer implements AdBreakListener {

    private static final long INTERVAL = 1000L;

    private final EventBus<AdBreakEvent> adBus;
    private final EventBus<ContentEvent> contentBus;
    private final Runnable updateTask;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so the loop ends even if a tick posted before reset was not
            // removed.
            if (running) {
                updateTask.run();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public AdBreakTimer(EventBus<AdBreakEvent> adBus, EventBus<ContentEvent> contentBus, Runnable updateTask) {
        this.adBus = adBus;
        this.contentBus = contentBus;
        this.updateTask = updateTask;
        // Removed again in release().
        adBus.addListener(AdBreakEvent.AD_BREAK_START, this);
        adBus.addListener(AdBreakEvent.AD_BREAK_END, this);
    }

    @Override
    public void onAdBreakStart(ErrorPayload payload) {
        if (!running) {
            running = true;
            contentBus.dispatch(ContentEvent.CONTENT_PAUSE, payload);
            // The first update comes one interval after the break starts, not at once.
            handler.postDelayed(tick, INTERVAL);
        }
    }

    @Override
    public void onAdBreakEnd(ValuePair payload) {
        if (running) {
            reset();
            contentBus.dispatch(ContentEvent.CONTENT_RESUME, payload);
        }
    }

    /**
     * Stops the updates until the next break starts.
     */
    public void reset() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the updates and stops hearing breaks.
     */
    public void release() {
        reset();
        adBus.removeListener(AdBreakEvent.AD_BREAK_START, this);
        adBus.removeListener(AdBreakEvent.AD_BREAK_END, this);
    }
}
