/*
 * Application subclass that holds process-wide state: a static Play Services availability flag set
 * during onCreate, a lazily created analytics Tracker wrapped by an AnalyticsReporter, and device
 * and host values kept in the app's private preference file under keys taken from string
 * resources. The getters return fixed defaults until the matching save method has written a value.
 */
package com.obrivia.communityconnect.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import ads.AnalyticsReporter;

import com.obrivia.communityconnect.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

//Global tracking here

public class GlobalContext extends Application {

    public static enum AvailabilityStatus {
        NOT_CHECKED, AVAILABLE, UNAVAILABLE
    }

    /**
     * Static so that code without a GlobalContext reference can read it; onCreate only ever
     * changes it to AVAILABLE, so any other result leaves the current value in place.
     */
    public static AvailabilityStatus availability = AvailabilityStatus.NOT_CHECKED;

    private Tracker tracker = null;
    private ApplicationInfo appInfo = null;

    private AnalyticsReporter trackerHelper = null;
    private FirebaseAnalytics analytics;

    /**
     * Built once, on the first call, from getTracker() and the analytics switch; later calls
     * return the same reporter.
     */
    public AnalyticsReporter getTrackerHelper() {
        if(trackerHelper == null) {
            trackerHelper = new AnalyticsReporter(getTracker(), isAnalyticsDisabled());
        }
        return trackerHelper;
    }

    /**
     * Returns the point at latitude 0, longitude 0 on every call.
     */
    public LatLng getDefaultLocation() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        return new LatLng(0d,0d);
    }

    /**
     * Synchronized so that concurrent first calls create only one Tracker from the global_tracker
     * XML configuration.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics trackerFactory = GoogleAnalytics.getInstance(this);
            tracker = trackerFactory.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public String getDeviceDnt() {
        // Falls back to "1" when saveDeviceIds has not stored a value.
        return getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.device_dnt), "1");
    }

    public String getDeviceIfa() {
        return getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.device_ifa), "00000000-0000-0000-0000-000000000000");
    }

    public String getUserHostAddress() {
        return getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.user_host_address), "127.0.0.1");
    }

    public boolean isAnalyticsDisabled() {
        return false;
    }

    public void saveDeviceIds(String ifa, String dnt) {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.device_ifa), ifa);
        editor.putString(getString(R.string.device_dnt), dnt);
        // commit writes both keys to disk synchronously on the calling thread, so the values are
        // stored before this method returns.
        editor.commit();
    }

    public void saveUserHostAddress(String hostAddress) {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.user_host_address), hostAddress);
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
            availability = AvailabilityStatus.AVAILABLE;
        appInfo = getApplicationInfo();

        analytics = FirebaseAnalytics.getInstance(this);
    }
}
