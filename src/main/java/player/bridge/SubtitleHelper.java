/*
 * Follows ad break start and end events from the ad event bus and answers whether content
 * subtitles may be shown. The constructor registers this object for both events.
 */
package player.bridge;

import android.content.Context;

import app.model.ErrorPayload;
import app.model.ValuePair;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.PlayerEvent;
import listeners.AdBreakListener;

/**
 * Tracks whether an ad break plays, while which the content's subtitles are not shown.
 */
public final class SubtitleHelper implements AdBreakListener {
    private volatile boolean adPlaying;

    public SubtitleHelper(Context context, EventBus<PlayerEvent> playerEvents, EventBus<AdBreakEvent> adEvents) {
        adEvents.addListener(AdBreakEvent.AD_BREAK_START, this);
        adEvents.addListener(AdBreakEvent.AD_BREAK_END, this);
    }

    @Override
    public void onAdBreakStart(ErrorPayload payload) {
        // This is a plain flag, not a count: two starts followed by one end already make
        // subtitlesShown true again.
        adPlaying = true;
    }

    @Override
    public void onAdBreakEnd(ValuePair payload) {
        adPlaying = false;
    }

    public boolean subtitlesShown() {
        // adPlaying starts false, so this returns true until the first ad break start arrives.
        return !adPlaying;
    }
}
