/*
 * Wraps an optional CaptioningManager; a null manager reads as captions off, so callers need no
 * null check.
 */
package captions;

import android.view.accessibility.CaptioningManager;

/**
 * Reads the system captions settings.
 */
public final class CaptioningHelper {
    private final CaptioningManager captioningManager;

    public CaptioningHelper(CaptioningManager captioningManager) {
        this.captioningManager = captioningManager;
    }

    public boolean isEnabled() {
        return captioningManager != null && captioningManager.isEnabled();
    }
}
