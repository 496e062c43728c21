// Stand-in for Google Analytics v3: turns an uncaught exception into a report text.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
