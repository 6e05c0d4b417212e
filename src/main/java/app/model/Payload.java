package app.model;

/**
 * Marker for the values the player's event buses carry to their listeners.
 */
public interface Payload {
}
