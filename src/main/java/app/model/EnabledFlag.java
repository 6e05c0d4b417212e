/*
 * Immutable payload of one boolean, set once and read back through getEnabled.
 */
package app.model;

public class EnabledFlag implements Payload {
    private final boolean enabled;

    public EnabledFlag(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
