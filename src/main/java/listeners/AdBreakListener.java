/*
 * Ad break listener whose methods default to doing nothing, so an implementation overrides only
 * the callbacks it needs; AdBreakEvent calls them.
 */
package listeners;

import app.model.ErrorPayload;
import app.model.ValuePair;

/**
 * Hears ad breaks starting and ending; a listener overrides the ones it needs.
 */
public interface AdBreakListener {
    default void onAdBreakStart(ErrorPayload payload) {
    }

    default void onAdBreakEnd(ValuePair payload) {
    }
}
