/*
 * Exposes measurement operations on one object that holds a MeasurementService and delegates each
 * call to it. Instances come from the public constructor or from create(), which builds a service
 * and returns the wrapper that the service supplies. consumeEvent and recordEvent both call
 * sendEvent and differ only in the boolean flag and in whether the result is returned.
 * setUserProperty passes a fixed true as its fourth argument.
 */
package app.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import measurement.MeasurementService;

/**
 * Thin facade: every method forwards its arguments unchanged to the held MeasurementService and
 * adds no checks of its own.
 */
public class AnalyticsWrapper {

    /**
     * The delegate every method calls; it is set once at construction, so a wrapper never switches
     * services.
     */
    private final MeasurementService measurement;

    public AnalyticsWrapper(MeasurementService measurement) {
        this.measurement = measurement;
    }


    /**
     * Builds the underlying instance from the given arguments, then returns what its getWrapper()
     * yields rather than wrapping it in a new AnalyticsWrapper.
     */
    public static AnalyticsWrapper create(Context context, String origin, String appId, String instanceId, Bundle bundle) {
        return MeasurementService.create(context, origin, appId, instanceId, bundle).getWrapper();
    }

    public void endSession(String mediaSessionId) {
        measurement.endSession(mediaSessionId);
    }

    public void logEvent(String origin, String eventName, Bundle bundle) {
        measurement.logEvent(origin, eventName, bundle);
    }

    public void startSession(String mediaSessionId) {
        measurement.startSession(mediaSessionId);
    }

    public String getAppInstanceId() {
        return measurement.getAppInstanceId();
    }

    public String getCurrentScreenClass() {
        return measurement.getCurrentScreenClass();
    }

    public String getCurrentScreenName() {
        return measurement.getCurrentScreenName();
    }

    /**
     * Returns the service's list as it comes back, with no copy or check made here.
     */
    public List<Bundle> getConditionalUserProperties(String origin, String name) {

        return measurement.getConditionalUserProperties(origin, name);
    }

    public String getGmpAppId() {
        return measurement.getGmpAppId();
    }

    public long getLastEventTime() {
        return measurement.getLastEventTime();
    }

    public String getOrigin() {
        return measurement.getOrigin();
    }

    public int getMaxUserProperties(String appId) {
        return measurement.getMaxUserProperties(appId);
    }

    /**
     * The includeAll flag is passed through as given; the map comes back from the service
     * untouched.
     */
    public Map<String, Object> getUserProperties(String origin, String name, boolean includeAll) {

        return measurement.getUserProperties(origin, name, includeAll);
    }

    public void setConditionalUserProperty(String origin, String name, Bundle conditionalUserProperty) {
        measurement.setConditionalUserProperty(origin, name, conditionalUserProperty);
    }

    /**
     * Passes true to sendEvent and returns the Bundle it produces; recordEvent makes the same call
     * with false.
     */
    public Bundle consumeEvent(Bundle event) {
        return measurement.sendEvent(event, true);
    }

    /**
     * Uses the same service call as consumeEvent with the flag false, and drops any result.
     */
    public void recordEvent(Bundle event) {
        measurement.sendEvent(event, false);
    }

    public void setCurrentScreen(final Activity activity, final String screenName, final String screenClass) {
        measurement.setCurrentScreen(activity, screenName, screenClass);
    }

    public void setDefaultParameters(Bundle defaultParameters) {
        measurement.setDefaultParameters(defaultParameters);
    }

    public void setEventParameters(Bundle parameters) {
        measurement.setEventParameters(parameters);
    }

    /**
     * The fourth argument is fixed at true, so callers of this wrapper cannot choose that value.
     */
    public void setUserProperty(String origin, String name, Object value) {
        measurement.setUserProperty(origin, name, value, true);
    }

    /**
     * Declared final, unlike the other methods, so subclasses cannot change how this switch is
     * forwarded.
     */
    public final void setDataCollectionEnabled(boolean enabled) {
        measurement.setDataCollectionEnabled(enabled);
    }

}
