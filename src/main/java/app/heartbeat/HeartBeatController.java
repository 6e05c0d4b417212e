/*
 * Lazily created singleton that holds a set of HeartBeatInfo entries and guards that set with its
 * own lock.
 */
package app.heartbeat;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide store of library versions registered at run time, added to the user agent after
 * the versions the components provide.
 */
public class HeartBeatController {
    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile HeartBeatController instance;

    private final Set<HeartBeatInfo> heartBeats = new HashSet<>();

    public static HeartBeatController getInstance() {
        if (instance == null) {
            synchronized (HeartBeatController.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new HeartBeatController();
                }
            }
        }
        return instance;
    }

    /**
     * A copy, so callers may iterate it while others register.
     */
    public Set<HeartBeatInfo> getHeartBeats() {
        synchronized (heartBeats) {
            return new HashSet<>(heartBeats);
        }
    }
}
