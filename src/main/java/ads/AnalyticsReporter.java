package ads;

import h5.k_2;

public class AnalyticsReporter {
    private boolean enabled;
    private k_2 tracker;

    public AnalyticsReporter(k_2 googleTracker, boolean enableBroadcaster) {
        this.tracker = googleTracker;
        this.enabled = enableBroadcaster;
    }

    public void trackEvent(String category, String action, String label) {
        // Events reach the tracker only while enabled is false, that is, when the constructor
        // received false for enableBroadcaster.
        if (!this.enabled) {
            this.tracker.i(new h5.e_2().d(category).c(action).e(label).a());
        }
    }

    public void trackEventWithValue(String category, String action, String label, long value) {
        if (!this.enabled) {
            this.tracker.i(new h5.h_2().c(category).e(value).f(action).d(label).a());
        }
    }
}
