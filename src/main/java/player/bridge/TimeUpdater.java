/*
 * Pushes the current playback time to a set of time buses about every 50 ms while running.
 * startTimer sends the time immediately and reposts itself on the handler. The loop ends through
 * stopTimer, which runs when an ad break starts or when an error event targets Owner.FW. The
 * player reference is set from outside after construction, and until then each tick sends nothing.
 */
package player.bridge;

import android.os.Handler;

import app.media.Owner;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.PlayerEvent;
import events.SeekEvent;
import listeners.AdBreakListener;
import listeners.VideoEventListener;
import app.model.DoubleRangePayload;
import app.model.ErrorPayload;
import app.model.KeyTargetPayload;

public final class TimeUpdater implements TimerControl, VideoEventListener, AdBreakListener {
   private final long intervalMs = 50L;
   private final EventBus<SeekEvent>[] listeners;
   private final Handler handler;
   /**
    * Posting startTimer itself makes the loop self-rescheduling; removeCallbacks on this one
    * Runnable cancels it.
    */
   private final Runnable updateTask = this::startTimer;
   /**
    * Package-visible and assigned by the factory after the player instance exists.
    */
   WebPlayer player;
   private final EventBus<AdBreakEvent> adEvents;
   private final EventBus<PlayerEvent> playerEvents;

   public TimeUpdater(Handler handler, EventBus<SeekEvent>[] listeners, EventBus<AdBreakEvent> adEvents, EventBus<PlayerEvent> playerEvents) {
      this.listeners = listeners;
      this.handler = handler;
      this.adEvents = adEvents;
      this.playerEvents = playerEvents;
      adEvents.addListener(AdBreakEvent.AD_BREAK_START, this);
      playerEvents.addListener(PlayerEvent.ERROR, this);
   }

   @Override
   public final void onVideoEvent(KeyTargetPayload payload) {
      if (payload.getTarget() == Owner.FW) {
         this.stopTimer();
      }

   }

   @Override
   public final void onAdBreakStart(ErrorPayload payload) {
      this.stopTimer();
   }

   @Override
   public final void stopTimer() {
      this.handler.removeCallbacks(this.updateTask);
   }

   // Pushes the current time now and schedules the next update in 50 ms
   @Override
   public final void startTimer() {
      // Removing the pending task first keeps at most one update queued even if startTimer is
      // called repeatedly.
      this.stopTimer();
      this.pushTime();
      this.handler.postDelayed(this.updateTask, intervalMs);
   }

   public final void pushTime() {
      WebPlayer current = this.player;
      // Silently skips when there is no player or no provider for the current type; a null time
      // range also sends nothing.
      if (current != null && current.getProvider(current.getCurrentProviderType()) != null) {
         DoubleRangePayload time = current.getProvider(current.getCurrentProviderType()).getTimeRange();
         if (time != null) {
            // The same payload goes to each bus in array order.
            for (EventBus<SeekEvent> sink : this.listeners) {
               sink.dispatch(SeekEvent.TIME, time);
            }
         }
      }

   }
}
