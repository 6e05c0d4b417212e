/*
 * Each flag is fixed when the enum is built; isEnabled ORs it with the caller's fallback.
 */
package util;

/**
 * Player features that can be switched on; each falls back to the default it is asked with.
 */
public enum FeatureFlags {
    CHROMECAST(true);

    private final boolean enabled;

    FeatureFlags(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled(boolean fallback) {
        // CHROMECAST is built true, so isEnabled(false) still returns true.
        return enabled || fallback;
    }
}
