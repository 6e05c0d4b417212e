package ads;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsReporter {
    private boolean enabled;
    private Tracker tracker;

    public AnalyticsReporter(Tracker googleTracker, boolean enableBroadcaster) {
        this.tracker = googleTracker;
        this.enabled = enableBroadcaster;
    }

    public void trackEvent(String category, String action, String label) {
        // Events reach the tracker only while enabled is false, that is, when the constructor
        // received false for enableBroadcaster.
        if (!this.enabled) {
            this.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    public void trackEventWithValue(String category, String action, String label, long value) {
        if (!this.enabled) {
            this.tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(action).setLabel(label).build());
        }
    }
}
