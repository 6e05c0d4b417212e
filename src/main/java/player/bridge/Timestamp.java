/*
 * The player states the page reports, from idle through complete.
 */
package player.bridge;

/**
 * The player's state as the page last reported it.
 */
public enum Timestamp {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE
}
