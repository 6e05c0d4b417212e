/*
 * Listener registry for one event family: each EventBus serves one event enum, and that enum's
 * deliver method picks which listener method a dispatch calls.
 */
package eventbus;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.model.Payload;

/**
 * Keeps the listeners of one event family, per event, and hands each dispatched payload to them.
 * The copy-on-write sets let a listener add or remove listeners while a dispatch runs.
 */
public final class EventBus<E extends Enum<E> & Event> {
    private final Map<E, Set<Object>> listeners;

    public EventBus(Class<E> family) {
        this.listeners = new EnumMap<>(family);
        // Every constant gets its set up front, so listeners.get never returns null for a non-null
        // event.
        for (E event : family.getEnumConstants()) {
            listeners.put(event, new CopyOnWriteArraySet<>());
        }
    }

    public void addListener(E event, Object listener) {
        listeners.get(event).add(listener);
    }

    public void removeListener(E event, Object listener) {
        listeners.get(event).remove(listener);
    }

    public void dispatch(E event, Payload payload) {
        // Iterates a snapshot, so a listener added during this dispatch is first called on the
        // next one, and an exception thrown by deliver stops the remaining listeners.
        for (Object listener : listeners.get(event)) {
            event.deliver(listener, payload);
        }
    }
}
