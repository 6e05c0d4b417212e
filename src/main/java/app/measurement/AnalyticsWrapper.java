package app.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;

import java.util.List;
import java.util.Map;

/**
 * Thin facade: every method forwards its arguments unchanged to the held v2_2 instance and adds no
 * checks of its own.
 */
public class AnalyticsWrapper {

    private final v2_2 measurement;

    public AnalyticsWrapper(v2_2 measurement) {
        this.measurement = measurement;
    }


    /**
     * Builds the underlying instance from the given arguments, then returns what its q() yields
     * rather than wrapping it in a new AnalyticsWrapper.
     */
    public static AnalyticsWrapper create(Context context, String origin, String appId, String instanceId, Bundle bundle) {
        v2_2 instance = v2_2.t(context, origin, appId, instanceId, bundle);

        return instance.q();
    }

    public void endSession(String mediaSessionId) {
        measurement.F(mediaSessionId);
    }

    public void logEvent(String screenName, String eventName, Bundle bundle) {
        measurement.G(screenName, eventName, bundle);
    }

    public void startSession(String mediaSessionId) {
        measurement.H(mediaSessionId);
    }

    public String getAppId() {
        return measurement.v();
    }

    public String getCurrentScreenClass() {
        return measurement.y();
    }

    public String getCurrentScreenName() {
        return measurement.x();
    }

    public List<Bundle> getConditionalUserProperties(String origin, String name) {

        return measurement.A(origin, name);
    }

    public String getGmpAppId() {
        return measurement.z();
    }

    public long getLastEventTime() {
        return measurement.o();
    }

    public String getOrigin() {
        return measurement.w();
    }

    public int getMaxUserProperties(String appId) {
        return measurement.n(appId);
    }

    public Map<String, Object> getUserProperties(String origin, String name, boolean includeAll) {

        return measurement.B(origin, name, includeAll);
    }

    public void setConditionalUserProperty(String origin, String name, Bundle conditionalUserProperty) {
        measurement.I(origin, name, conditionalUserProperty);
    }

    /**
     * consumeEvent and recordEvent share one call and differ only in the flag: true here, with the
     * result returned to the caller.
     */
    public Bundle consumeEvent(Bundle event) {
        return measurement.p(event, true);
    }

    /**
     * Same call as consumeEvent but with false, and the returned Bundle is discarded.
     */
    public void recordEvent(Bundle event) {
        measurement.p(event, false);
    }

    public void setCurrentScreen(final Activity activity, final String screenName, final String screenClass) {
        measurement.d(activity, screenName, screenClass);
    }

    public void setDefaultParameters(Bundle defaultParameters) {
        measurement.b(defaultParameters);
    }

    public void setEventParameters(Bundle parameters) {
        measurement.c(parameters);
    }

    /**
     * The fourth argument is always true for callers of this wrapper.
     */
    public void setUserProperty(String origin, String name, Object value) {
        measurement.f(origin, name, value, true);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        measurement.e(enabled);
    }

}
