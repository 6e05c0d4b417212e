/*
 * Tracks whether the player view is mostly on screen by polling on a handler. Listeners and the
 * event source's viewability object are told each time the answer changes. The last result is
 * cached in a nullable Boolean, so the first poll always reports, and layout changes and player
 * errors send the cached value again without measuring. Polling starts in the constructor and runs
 * until stopPolling clears the handler.
 */
package player.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

import player.bridge.EventSource;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.model.LayoutEvent;
import app.model.NamedEndpoints;

import handlers.ErrorListener;
import handlers.LayoutListener;

public final class VisibilityMonitor implements ErrorListener, LayoutListener {
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Null until the first poll finishes; both event callbacks skip notifying while it is null.
     */
    private Boolean visible = null;
    private Handler handler = null;
    private final Set<VisibilityListener> listeners = new CopyOnWriteArraySet<>();
    public JWPlayerView playerView;
    private EventSource eventSource;

    public VisibilityMonitor(JWPlayerView playerView, EventSource eventSource) {
        this.playerView = playerView;
        this.eventSource = eventSource;
        playerView.addPlayerListener(this);
        this.playerView.addViewListener(this);
        // new Handler() binds to the constructing thread's looper, so construction must happen on
        // a thread that has one, usually the UI thread.
        this.handler = new Handler();
        startPolling();
    }
    public final void addVisibilityListener(VisibilityListener listener) {
        this.listeners.add(listener);
    }

    public final boolean removeVisibilityListener(VisibilityListener listener) {
        return listeners.remove(listener);
    }

    private void notifyVisibility(boolean visible) {
        for (VisibilityListener listener : this.listeners) {
            listener.onVisibilityChanged(visible);
        }
        // Listeners are notified before the viewability flag is set, and the flag is set on every
        // notification, including repeats caused by layout or error events.
        this.eventSource.viewability.get().setViewable(visible);
    }

    @Override
    public final void onLayoutChanged(LayoutEvent event) {
        if (this.visible != null) {
            this.notifyVisibility(this.visible);
        }
    }

    @Override
    public final void onPlayerError(NamedEndpoints namedEndpoints) {
        if (this.visible != null) {
            this.notifyVisibility(this.visible);
        }
    }

    // Checks every 500 ms whether at least 49% of the view is on screen
    public final void startPolling() {
        // Each run posts itself again, so calling startPolling twice leaves two loops running side
        // by side until stopPolling.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                final View view = playerView;
                final Context context = view.getContext();
                boolean visible = false;

                // A hidden view, or a context that is not an Activity, counts as not visible
                // without any measuring.
                if (view.isShown() && (context instanceof Activity)) {
                    final WindowManager wm = ((Activity)context).getWindowManager();
                    if (wm != null) {
                        final Display display = wm.getDefaultDisplay();
                        final Point screenSize = new Point();
                        display.getSize(screenSize);
                        final int w = screenSize.x;
                        final int h = screenSize.y;
                        final Rect screenRect = new Rect(0, 0, w, h);
                        final Rect viewRect = new Rect();
                        view.getGlobalVisibleRect(viewRect, new Point());
                        // IMPORTANT: this function has the side effect to change 'viewRect' into
                        // the visible part of the original rect 'viewRect'
                        visible = viewRect.intersect(screenRect);
                        if (visible) {
                            final int visibleWidth = viewRect.right - viewRect.left;
                            final int visibleHeight = viewRect.bottom - viewRect.top;
                            final int viewWidth = view.getWidth();
                            final int viewHeight = view.getHeight();
                            // The areas are multiplied as ints and then stored as floats. For
                            // example, a 1000x500 view with 1000x240 visible gives 240000 against
                            // 500000*0.49 = 245000, so it counts as not visible.
                            final float visibleArea = visibleWidth * visibleHeight;
                            final float viewArea = viewWidth * viewHeight;
                            final float visiblePercentage = 0.49F;
                            visible = visibleArea >= viewArea * visiblePercentage;
                        }
                    }
                }

                Boolean previous = VisibilityMonitor.this.visible;
                // Notifies only on the first result or when the result changes.
                if (previous == null || visible != previous) {
                    notifyVisibility(visible);
                    VisibilityMonitor.this.visible = visible;
                }

                VisibilityMonitor.this.visible = visible;
                handler.postDelayed(this, 500L);
            }
        }, 500L);
    }

    public final void stopPolling() {
        // Removes every pending callback and message on this handler, which ends the polling loop;
        // no listener is notified.
        this.handler.removeCallbacksAndMessages(null);
    }

}
