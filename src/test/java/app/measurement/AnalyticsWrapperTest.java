/*
 * Creates an AnalyticsWrapper on the test application and checks that its identifiers, event
 * handling and user properties come back through it. Disabling data collection stops events from
 * being recorded.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsWrapperTest {

    @Test
    public void callsReachTheMeasurementService() {
        Bundle defaults = new Bundle();
        defaults.putString("app", "tv");
        // The origin, app id, install id and default parameters given here are what later calls
        // read back.
        AnalyticsWrapper analytics = AnalyticsWrapper.create(
                RuntimeEnvironment.getApplication(), "app", "1:42:android:1", "install-1", defaults);
        assertEquals("1:42:android:1", analytics.getGmpAppId());
        assertEquals("app", analytics.getOrigin());

        Bundle event = new Bundle();
        event.putString("name", "play");
        // The recorded event carries both the default parameters and the event's own values.
        Bundle recorded = analytics.consumeEvent(event);
        assertEquals("tv", recorded.getString("app"));
        assertEquals("play", recorded.getString("name"));

        analytics.setUserProperty("app", "plan", "free");
        // A property set under origin "app" is read back under the same origin.
        assertEquals("free", analytics.getUserProperties("app", null, false).get("plan"));

        analytics.setDataCollectionEnabled(false);
        // Once collection is disabled, consumeEvent returns null instead of a recorded bundle.
        assertNull(analytics.consumeEvent(event));
    }
}
