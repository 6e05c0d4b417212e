/*
 * Part of the Google Analytics client stand-in (see GoogleAnalytics): the event and timing hit
 * builders, with the setters the app calls. build() gives the hit's parameters under the
 * measurement protocol's names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Unlike the library's EventBuilder, which also has setValue and a category-and-action
     * constructor, this stub offers only these three setters, with no custom dimensions or
     * metrics.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> params = new HashMap<>();

        public TimingBuilder() {
            params.put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            params.put("&utc", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            params.put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            params.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
