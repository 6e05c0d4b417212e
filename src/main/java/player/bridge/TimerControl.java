/*
 * Lets a caller start or stop the periodic time updates.
 */
package player.bridge;

/**
 * Starts and stops the periodic time updates.
 */
public interface TimerControl {
    void startTimer();

    void stopTimer();
}
