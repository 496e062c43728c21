// Stand-in for Google Analytics v3: the app-wide tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker(GoogleAnalytics analytics) {
        // The tracking id is fixed here, whereas v3 reads it from the app's analytics.xml.
        super("easy", analytics);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker(GoogleAnalytics.getInstance(context));
        return instance;
    }
}
