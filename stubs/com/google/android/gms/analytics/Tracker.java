/*
 * Part of the Google Analytics client stand-in (see GoogleAnalytics): a tracker that keeps the
 * hits it is sent and logs each one under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // Adds only &tid; the Analytics tracker also adds fields such as &cid.
        hit.put("&tid", trackingId);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i("GAv4", "hit " + hit);
    }
}
