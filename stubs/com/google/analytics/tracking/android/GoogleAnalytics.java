// Stand-in for Google Analytics v3 (not served by any registry): hits are written to the log
// instead of being sent.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private final Logger logger = new Logger();
    private Tracker defaultTracker;
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            trackers.put(trackingId, tracker);
            if (defaultTracker == null)
                defaultTracker = tracker;
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    /**
     * Dry run only changes the log text here, since nothing is sent either way. In v3 it keeps
     * hits from reaching the service.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    public Logger getLogger() {
        return logger;
    }
}
