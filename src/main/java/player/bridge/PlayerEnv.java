/*
 * Mirrors the page's reported state for native code. It registers itself on the player and
 * playlist buses when constructed and overwrites one volatile field per event, so a read from any
 * thread sees the latest report. Nothing is derived or queued, and each getter returns whatever
 * the last event of its kind set.
 */
package player.bridge;

import app.listeners.BufferListener;
import app.listeners.CompleteListener;
import app.listeners.PauseListener;
import app.listeners.PlayListener;
import app.model.DoubleRangePayload;
import app.model.EmptyPayload;
import app.model.IndexedRef;
import app.model.TitledPayload;
import app.model.TripleRef;
import app.model.ValueHolder;
import config.PlayerConfig;
import eventbus.EventBus;
import events.PlayerEvent;
import events.PlaylistEvent;
import listeners.PlaylistListener;
import listeners.TimeRangeListener;
import playlist.Segment;

/**
 * The player's setup and its state as the page's events report it: the player state and the
 * playing item's index, and the position the time ticks report (PlayerFactory puts it on the time
 * bus).
 */
public final class PlayerEnv implements PlayListener, PauseListener, BufferListener, CompleteListener, PlaylistListener,
        TimeRangeListener {
    public final PlayerConfig config;
    /**
     * IDLE until the first play, pause, buffer or complete event arrives.
     */
    private volatile Timestamp state = Timestamp.IDLE;
    /**
     * 0 until the first playlist-item event, so the first item is assumed before any report.
     */
    private volatile int index;
    private volatile double position;

    public PlayerEnv(EventBus<PlayerEvent> playerEvents, EventBus<PlaylistEvent> playlistEvents, PlayerConfig config) {
        this.config = config;
        playerEvents.addListener(PlayerEvent.PLAY, this);
        playerEvents.addListener(PlayerEvent.PAUSE, this);
        playerEvents.addListener(PlayerEvent.BUFFER, this);
        playerEvents.addListener(PlayerEvent.COMPLETE, this);
        playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    public Timestamp getState() {
        return state;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Seconds, as the last time tick reported it.
     */
    public double getPosition() {
        return position;
    }

    /**
     * Whether playback should go on after a hand-over: it was playing or buffering.
     */
    public boolean isResumable() {
        // Any other state, idle and complete included, means the hand-over should not resume
        // playback.
        return state == Timestamp.PLAYING || state == Timestamp.BUFFERING;
    }

    /**
     * Whether an item is under way (set up and not yet complete).
     */
    public boolean isItemActive() {
        return state != Timestamp.IDLE && state != Timestamp.COMPLETE;
    }

    public Segment getSegmentAt(int index) {
        // Throws when index lies outside the playlist, and onPageEvent passes the page's index
        // straight through.
        return config.getPlaylist().get(index);
    }

    @Override
    public void onPlay(ValueHolder payload) {
        state = Timestamp.PLAYING;
    }

    @Override
    public void onPause(TripleRef payload) {
        state = Timestamp.PAUSED;
    }

    @Override
    public void onBuffer(TitledPayload payload) {
        state = Timestamp.BUFFERING;
    }

    @Override
    public void onComplete(EmptyPayload payload) {
        state = Timestamp.COMPLETE;
    }

    @Override
    public void onPlaylistItem(IndexedRef payload) {
        index = payload.getIndex();
    }

    @Override
    public void onTimeRange(DoubleRangePayload payload) {
        // Only the range's start is kept as the position, and the end is dropped.
        position = payload.getStart();
    }
}
