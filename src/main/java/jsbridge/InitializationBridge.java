/*
 * JavaScript-facing object that turns the page's setup-error call into a SetupEvent.SETUP_ERROR
 * dispatch on the given bus.
 */
package jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.model.ErrorPayload;
import eventbus.EventBus;
import events.SetupEvent;

/**
 * The page's "InitializationHandler": the page reports its setup failing.
 */
public final class InitializationBridge {
    private final EventBus<SetupEvent> setupEvents;

    public InitializationBridge(Context context, EventBus<SetupEvent> setupEvents) {
        this.setupEvents = setupEvents;
    }

    @JavascriptInterface
    public void onSetupError(String message) {
        // WebView runs @JavascriptInterface methods on its own background thread, so every
        // SetupErrorListener is called on that thread, not on the main thread.
        setupEvents.dispatch(SetupEvent.SETUP_ERROR, new ErrorPayload(message, null));
    }
}
