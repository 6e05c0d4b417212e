/*
 * Sends event hits through a Google Analytics Tracker supplied by the caller; the disabled flag
 * fixed at construction makes both methods return without sending anything.
 */
package ads;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsReporter {
    private boolean analyticsDisabled;
    private Tracker tracker;

    public AnalyticsReporter(Tracker tracker, boolean analyticsDisabled) {
        this.tracker = tracker;
        this.analyticsDisabled = analyticsDisabled;
    }

    public void trackEvent(String category, String action, String label) {
        if (!this.analyticsDisabled) {
            this.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    /**
     * Takes the same kind of arguments as trackEvent but sends a timing hit instead: action
     * becomes the timing variable and value the timing value.
     */
    public void trackEventWithValue(String category, String action, String label, long value) {
        if (!this.analyticsDisabled) {
            this.tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(action).setLabel(label).build());
        }
    }
}
