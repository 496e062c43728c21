// Stand-in for Google Analytics v3: keeps the dispatch period; hits are logged at once.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }
}
