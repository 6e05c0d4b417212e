/*
 * Registers itself on the WebView under the name "EventRouter" and forwards each page call, name
 * and JSON unchanged, to the player, whose onPageEvent does the routing.
 */
package util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.model.EmptyPayload;
import eventbus.EventBus;
import events.AdBreakEvent;
import events.SetupEvent;
import player.ads.AdsVideoPlayer;
import player.bridge.PlayerInstance;

/**
 * The page's "EventRouter": every event the page fires, by name with its JSON data, goes to the
 * player, which puts it on its bus.
 */
public final class RouteBinder {
    private final PlayerInstance player;

    public RouteBinder(WebView webView, PlayerInstance player, EventBus<AdBreakEvent> adEvents, EventBus<SetupEvent> setupEvents,
                       AdsVideoPlayer videoPlayer) {
        this.player = player;
        webView.addJavascriptInterface(this, "EventRouter");
        // Also points the ads video player at this same player instance, so both send to one
        // target.
        videoPlayer.webPlayer = player;
    }

    @JavascriptInterface
    public void onEvent(String name, String json) {
        // Page calls arrive on the WebView's bridge thread, not on the main thread.
        player.onPageEvent(name, json);
    }
}
