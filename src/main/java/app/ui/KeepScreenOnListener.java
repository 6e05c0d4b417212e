/*
 * Ties the window's keep-screen-on flag to the player's state. The constructor registers this one
 * object with the player view for eight event types, then stores the window. Each callback passes
 * true or false to setKeepScreenOn, which adds or clears FLAG_KEEP_SCREEN_ON, so the flag follows
 * whichever event arrived last.
 */
package app.ui;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

import app.listeners.BufferListener;
import app.listeners.CompleteListener;
import app.listeners.ErrorListener;
import app.listeners.FullscreenListener;
import app.listeners.PauseListener;
import app.listeners.PlayListener;
import app.listeners.PlaybackStartListener;
import app.listeners.SeekListener;
import app.listeners.TimeListener;
import app.model.EmptyPayload;
import app.model.ErrorPayload;
import app.model.NamedEndpoints;
import app.model.NamedRangePayload;
import app.model.SourcedLabelPayload;
import app.model.TitledPayload;
import app.model.TripleRef;
import app.model.ValueHolder;

/**
 * Keeps the window's screen on during playback. Only onPlay, onFullscreen, onPlaybackStart and
 * onTime set the flag; every other event shown here clears it.
 */
public class KeepScreenOnListener implements PauseListener, PlayListener, ErrorListener, CompleteListener, FullscreenListener, BufferListener, SeekListener, PlaybackStartListener, TimeListener {
    private Window window;
    /**
     * One instance per player view is enough, since it listens for every registered event type
     * itself; the window given is the one whose flag changes.
     */
    public KeepScreenOnListener(JWPlayerView playerView, Window window){
        playerView.addOnPauseListener(this);
        playerView.addOnPlayListener(this);
        playerView.addOnErrorListener(this);
        playerView.addOnCompleteListener(this);
        playerView.addOnFullscreenListener(this);
        playerView.addOnBufferListener(this);
        playerView.addOnSeekListener(this);
        playerView.addOnPlaybackStartListener(this);
        this.window = window;
    }

    /**
     * Worked order: play sets the flag, a later buffer clears it, and the next play or
     * playback-start sets it again.
     */
    private void setKeepScreenOn(boolean toggle) {
        if (toggle) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlay(ValueHolder valueHolder) {
        setKeepScreenOn(true);
    }

    @Override
    public void onBuffer(TitledPayload titledPayload) {
        setKeepScreenOn(false);
    }

    @Override
    public void onError(ErrorPayload errorPayload) {
        setKeepScreenOn(false);
    }


    /**
     * The payload is not read, so entering and leaving fullscreen both turn the flag on.
     */
    @Override
    public void onFullscreen(NamedEndpoints namedEndpoints) {
        setKeepScreenOn(true);
    }

    @Override
    public void onPlaybackStart(ValueHolder valueHolder) {
        setKeepScreenOn(true);
    }

    @Override
    public void onPause(TripleRef tripleRef) {
        setKeepScreenOn(false);
    }

    @Override
    public void onComplete(EmptyPayload emptyPayload) {
        setKeepScreenOn(false);
    }

    @Override
    public void onSeek(SourcedLabelPayload sourcedLabelPayload) {
        // A seek turns the flag off until a later event turns it on.
        setKeepScreenOn(false);
    }

    @Override
    public void onTime(NamedRangePayload namedRangePayload) {
        setKeepScreenOn(true);
    }
}
