// Stand-in for Google Analytics v3: writes to the Android log at the chosen level.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel level = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    void info(String message) {
        if (level.compareTo(LogLevel.INFO) <= 0)
            Log.i("GAV3", message);
    }
}
