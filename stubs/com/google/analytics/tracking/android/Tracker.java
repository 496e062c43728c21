// Stand-in for Google Analytics v3: a tracker that keeps its fields and logs each hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Only logs the hit, where v3 hands it on for dispatch to the service.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        analytics.getLogger().info((analytics.isDryRunEnabled() ? "dry run hit " : "hit ") + hit);
    }
}
