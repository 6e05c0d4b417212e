/*
 * An atomic reference lets the latest player be swapped in and read from any thread.
 */
package player.bridge;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Where the view's viewability goes: the player the view set up last.
 */
public final class EventSource {
    public final AtomicReference<WebPlayer> viewability = new AtomicReference<>();
}
