/*
 * Hosts the page WebView over the native surface and exposes the public player API. The events
 * bundle is made with the view and outlives each player, so listeners added before or between
 * setups reach every player that setup builds. setup wires ads, HLS metadata and the provider into
 * a PlayerInstance. Play, pause and seek reach the page's scripts only once that instance exists,
 * and do nothing before it. Fullscreen requests go to the page first; the view changes its own
 * state only when called through FullscreenHandler.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.player.ExoPlayerSettings;

import ads.AdsSetup;
import app.hls.HlsMetadataHandler;
import app.hls.MetadataBroadcaster;
import app.listeners.BufferListener;
import app.listeners.CastListener;
import app.listeners.CompleteListener;
import app.listeners.ErrorListener;
import app.listeners.FullscreenListener;
import app.listeners.PauseListener;
import app.listeners.PlayListener;
import app.listeners.PlaybackStartListener;
import app.listeners.SeekListener;
import app.listeners.TimeListener;
import app.model.LayoutEvent;
import app.model.NamedEndpoints;
import config.PlayerConfig;
import events.PlayerEvent;
import events.SeekEvent;
import events.ViewEventType;
import fullscreen.FullscreenHandler;
import jsbridge.CustomButtonBridge;
import page.PlayerPageWebView;
import player.bridge.EventSource;
import player.bridge.PlayerFactory;
import player.bridge.PlayerInstance;
import player.bridge.ScriptRunner;
import player.core.VisibilityMonitor;
import setup.ConfigBundle;

/**
 * The player view: a WebView page draws the controls over the native video surface. Listeners
 * may be added before setup; setup builds the player graph for a config.
 */
public class JWPlayerView extends FrameLayout implements FullscreenHandler {
    /**
     * Told when the page asks to open a new window.
     */
    public interface WindowOpenHandler {
        void onWindowOpen(String url);
    }

    private final WebView webView;
    private final ScriptRunner scriptRunner;
    /**
     * Every ConfigBundle.Parts built in setup shares this bundle, which is why listeners survive a
     * new setup.
     */
    private final ConfigBundle.Events events = new ConfigBundle.Events();
    /**
     * Its viewability holder is pointed at the newest player on every setup.
     */
    private final EventSource eventSource = new EventSource();
    private PlayerInstance playerInstance;
    private VisibilityMonitor visibilityMonitor;
    private WindowOpenHandler windowOpenHandler;
    /**
     * Holds the last applied state, so a repeated enter or exit does nothing.
     */
    private boolean fullscreen;

    public JWPlayerView(Context context) {
        this(context, null);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new PlayerPageWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One runner runs page scripts for the whole life of the view, across every setup.
        scriptRunner = new ScriptRunner(webView);
    }

    /**
     * Builds the player for the config; a second setup releases the first player.
     */
    public void setup(PlayerConfig config) {
        // Releases the previous player before a new one is built on the same WebView and event
        // buses.
        if (playerInstance != null) {
            playerInstance.release();
        }
        ConfigBundle.Parts parts = new ConfigBundle.Parts(config, events);
        AdsSetup adsSetup = new AdsSetup(getContext(), this, config, parts);
        // Given the time event bus, the same bus that seek and time listeners use.
        HlsMetadataHandler hlsMetadataHandler = new HlsMetadataHandler(parts.events.timeEvents);
        MetadataBroadcaster metadataBroadcaster = new MetadataBroadcaster();
        playerInstance = PlayerFactory.createPlayer(getContext(), config, this, webView, scriptRunner, new CustomButtonBridge(),
                adsSetup, new ExoPlayerSettings(), parts, hlsMetadataHandler, metadataBroadcaster);
        eventSource.viewability.set(playerInstance);
        // The monitor is made once per view and keeps reading eventSource, whose viewability now
        // points at the new player.
        if (visibilityMonitor == null) {
            visibilityMonitor = new VisibilityMonitor(this, eventSource);
        }
    }

    public void play() {
        if (playerInstance != null) playerInstance.getUiScripts().getPlayerScripts().play();
    }

    public void pause() {
        if (playerInstance != null) playerInstance.getUiScripts().getPlayerScripts().pause();
    }

    public void seek(double position) {
        if (playerInstance != null) playerInstance.getUiScripts().getPlayerScripts().seek(position);
    }

    /**
     * The active provider's position in seconds, 0 before setup.
     */
    public double getPosition() {
        // Gives 0 before setup, or when the active provider type has no provider.
        if (playerInstance == null || playerInstance.getProvider(playerInstance.getCurrentProviderType()) == null) return 0;
        // Provider positions are in milliseconds; dividing by 1000.0 gives seconds, so 12500
        // becomes 12.5.
        return playerInstance.getProvider(playerInstance.getCurrentProviderType()).getCurrentPosition() / 1000.0;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    /**
     * Tells the page; the page's answer through the provider enters or leaves fullscreen here.
     */
    public void setFullscreen(boolean state, boolean allowRotation) {
        // With a player, the page decides and later calls enterFullscreen or exitFullscreen;
        // without one, the view applies the state at once.
        if (playerInstance != null) {
            playerInstance.setFullscreen(state);
        } else if (state) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    @Override
    public void enterFullscreen() {
        setFullscreenState(true);
    }

    @Override
    public void exitFullscreen() {
        setFullscreenState(false);
    }

    private void setFullscreenState(boolean state) {
        // Skipping an unchanged state avoids resetting the system UI flags and sending a duplicate
        // FULLSCREEN event.
        if (fullscreen == state) return;
        fullscreen = state;
        // Entering hides the status and navigation bars in sticky immersive mode; 0 restores the
        // default system UI on exit.
        setSystemUiVisibility(state ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
        // Listeners get "true" or "false" as the payload's first value.
        events.playerEvents.dispatch(PlayerEvent.FULLSCREEN, new NamedEndpoints(Boolean.toString(state), null, null, null));
    }

    public void setWindowOpenHandler(WindowOpenHandler handler) {
        this.windowOpenHandler = handler;
    }

    public WindowOpenHandler getWindowOpenHandler() {
        return windowOpenHandler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sent on every size change, including the first layout from zero size.
        events.viewEvents.dispatch(ViewEventType.LAYOUT, new LayoutEvent(w, h));
    }

    public void onStart() {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        // Pauses playback through the page, which does nothing before setup, then suspends the
        // WebView.
        pause();
        webView.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Stops polling and releases the player before the WebView they use is destroyed.
        if (visibilityMonitor != null) visibilityMonitor.stopPolling();
        if (playerInstance != null) playerInstance.release();
        webView.destroy();
    }

    /**
     * For the player's error listeners (handlers.ErrorListener).
     */
    public void addPlayerListener(Object listener) {
        // Registers under ERROR only, the same event as addOnErrorListener.
        events.playerEvents.addListener(PlayerEvent.ERROR, listener);
    }

    /**
     * For the view's layout listeners (handlers.LayoutListener).
     */
    public void addViewListener(Object listener) {
        // The listener receives a LayoutEvent with the new size from onSizeChanged.
        events.viewEvents.addListener(ViewEventType.LAYOUT, listener);
    }

    public void addOnPlayListener(PlayListener listener) {
        events.playerEvents.addListener(PlayerEvent.PLAY, listener);
    }

    public void addOnPauseListener(PauseListener listener) {
        events.playerEvents.addListener(PlayerEvent.PAUSE, listener);
    }

    public void addOnBufferListener(BufferListener listener) {
        events.playerEvents.addListener(PlayerEvent.BUFFER, listener);
    }

    public void addOnErrorListener(ErrorListener listener) {
        events.playerEvents.addListener(PlayerEvent.ERROR, listener);
    }

    public void addOnCompleteListener(CompleteListener listener) {
        events.playerEvents.addListener(PlayerEvent.COMPLETE, listener);
    }

    public void addOnFullscreenListener(FullscreenListener listener) {
        events.playerEvents.addListener(PlayerEvent.FULLSCREEN, listener);
    }

    public void addOnPlaybackStartListener(PlaybackStartListener listener) {
        events.playerEvents.addListener(PlayerEvent.PLAYBACK_START, listener);
    }

    public void addOnCastListener(CastListener listener) {
        events.playerEvents.addListener(PlayerEvent.CAST, listener);
    }

    public void addOnSeekListener(SeekListener listener) {
        // Seek and time listeners go on the time bus, unlike the other listeners, which go on the
        // player bus.
        events.timeEvents.addListener(SeekEvent.SEEK, listener);
    }

    public void addOnTimeListener(TimeListener listener) {
        events.timeEvents.addListener(SeekEvent.TIME, listener);
    }
}
