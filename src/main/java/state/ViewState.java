/*
 * Two volatile flags, so a write from one thread is seen by readers on other threads.
 */
package state;

/**
 * What the page shows: whether its controls are on and whether the player is viewable.
 */
public final class ViewState {
    public volatile boolean controls = true;
    public volatile boolean viewable;
}
