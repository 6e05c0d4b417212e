/*
 * Stand-in for the Google Analytics client (com.google.android.gms:play-services-analytics),
 * which is not served here. Only the members the app calls: getInstance and newTracker. A
 * tracker keeps and logs the hits it is sent; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A tracker configured by an xml resource: its ga_trackingId string names the property. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                // Only ga_trackingId is read. The Analytics client also takes other tracker
                // settings from this resource, such as ga_sampleFrequency and
                // ga_autoActivityTracking.
                if (event == XmlResourceParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                    break;
                }
            }
        } catch (Exception e) {
            trackingId = null;
        }
        return new Tracker(trackingId);
    }
}
