/*
 * Events and properties are only kept in memory and logged, never uploaded, and none of the
 * analytics service's checks on event names, parameter counts or property counts are made.
 */
package measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.measurement.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play services' measurement service client, the object behind the app's
 * AnalyticsWrapper (the served library offers it only under obfuscated names). It keeps what it
 * is sent in memory and logs it: events with the default and event parameters merged in, user
 * properties by origin, conditional user properties, the current screen and open sessions.
 */
public class MeasurementService {
    private static final String TAG = "MeasurementService";
    // The per-app limit on user properties that the analytics service documents.
    private static final int MAX_USER_PROPERTIES = 25;

    private final String origin;
    private final String appId;
    private final String instanceId;
    private Bundle defaultParameters;
    private Bundle eventParameters;
    private boolean enabled = true;
    private long lastEventTime;
    private String screenName;
    private String screenClass;
    private final List<Bundle> events = new ArrayList<>();
    private final Set<String> openSessions = new HashSet<>();
    private final Map<String, Map<String, Object>> userProperties = new HashMap<>();
    private final Set<String> internalProperties = new HashSet<>();
    private final Map<String, Bundle> conditionalProperties = new LinkedHashMap<>();

    private MeasurementService(String origin, String appId, String instanceId, Bundle parameters) {
        this.origin = origin;
        this.appId = appId;
        this.instanceId = instanceId;
        this.defaultParameters = parameters;
    }

    public static MeasurementService create(Context context, String origin, String appId,
            String instanceId, Bundle parameters) {
        // The context is ignored.
        return new MeasurementService(origin, appId, instanceId, parameters);
    }

    public AnalyticsWrapper getWrapper() {
        return new AnalyticsWrapper(this);
    }

    public synchronized void startSession(String sessionId) {
        openSessions.add(sessionId);
        Log.d(TAG, "session started: " + sessionId);
    }

    public synchronized void endSession(String sessionId) {
        if (openSessions.remove(sessionId)) {
            Log.d(TAG, "session ended: " + sessionId);
        }
    }

    public void logEvent(String origin, String name, Bundle parameters) {
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        if (parameters != null) {
            event.putAll(parameters);
        }
        sendEvent(event, false);
    }

    /**
     * Records the event with the default and event parameters under its own values; with
     * withResponse it returns the recorded Bundle. Nothing is recorded while collection is off.
     */
    public synchronized Bundle sendEvent(Bundle event, boolean withResponse) {
        if (!enabled) {
            return null;
        }
        Bundle recorded = new Bundle();
        if (defaultParameters != null) {
            recorded.putAll(defaultParameters);
        }
        if (eventParameters != null) {
            recorded.putAll(eventParameters);
        }
        recorded.putAll(event);
        lastEventTime = System.currentTimeMillis();
        events.add(recorded);
        Log.d(TAG, "event: " + recorded);
        return withResponse ? recorded : null;
    }

    public String getAppInstanceId() {
        return instanceId;
    }

    public String getGmpAppId() {
        return appId;
    }

    public String getOrigin() {
        return origin;
    }

    public synchronized String getCurrentScreenName() {
        return screenName;
    }

    public synchronized String getCurrentScreenClass() {
        return screenClass;
    }

    public synchronized long getLastEventTime() {
        return lastEventTime;
    }

    public int getMaxUserProperties(String appId) {
        // Always 25 whatever appId is given, and setUserProperty does not enforce it, so more than
        // 25 properties can be stored per origin.
        return MAX_USER_PROPERTIES;
    }

    /**
     * Properties set under origin whose names start with namePrefix (null: all); those not set
     * by the app are left out unless includeAll.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String namePrefix,
            boolean includeAll) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> properties = userProperties.get(origin);
        if (properties == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String name = entry.getKey();
            if ((namePrefix == null || name.startsWith(namePrefix))
                    && (includeAll || !internalProperties.contains(origin + "/" + name))) {
                result.put(name, entry.getValue());
            }
        }
        return result;
    }

    public synchronized void setUserProperty(String origin, String name, Object value,
            boolean fromApp) {
        Map<String, Object> properties = userProperties.get(origin);
        if (properties == null) {
            properties = new HashMap<>();
            userProperties.put(origin, properties);
        }
        properties.put(name, value);
        if (fromApp) {
            internalProperties.remove(origin + "/" + name);
        } else {
            internalProperties.add(origin + "/" + name);
        }
    }

    public synchronized void setConditionalUserProperty(String origin, String name,
            Bundle property) {
        conditionalProperties.put(origin + "/" + name, new Bundle(property));
    }

    /**
     * Conditional properties set under origin whose names start with namePrefix (null: all).
     */
    public synchronized List<Bundle> getConditionalUserProperties(String origin,
            String namePrefix) {
        String start = origin + "/" + (namePrefix == null ? "" : namePrefix);
        List<Bundle> result = new ArrayList<>();
        for (Map.Entry<String, Bundle> entry : conditionalProperties.entrySet()) {
            if (entry.getKey().startsWith(start)) {
                result.add(new Bundle(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * A null screenClass names the activity's class.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName,
            String screenClass) {
        this.screenName = screenName;
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getSimpleName();
    }

    public synchronized void setDefaultParameters(Bundle parameters) {
        defaultParameters = parameters == null ? null : new Bundle(parameters);
    }

    public synchronized void setEventParameters(Bundle parameters) {
        eventParameters = parameters == null ? null : new Bundle(parameters);
    }

    public synchronized void setDataCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
