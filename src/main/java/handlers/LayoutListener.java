/*
 * Receives the LayoutEvent payloads that ViewEventType.LAYOUT delivers.
 */
package handlers;

import app.model.LayoutEvent;

/**
 * Hears the player view's layout changes.
 */
public interface LayoutListener {
    void onLayoutChanged(LayoutEvent payload);
}
