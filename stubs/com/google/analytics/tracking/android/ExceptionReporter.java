// Stand-in for Google Analytics v3: reports an uncaught exception to the tracker, then hands it
// on to the previous handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    /**
     * The service manager and context are ignored here. V3 uses the manager to dispatch pending
     * hits before passing the exception on.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null ? parser.getDescription(thread.getName(), throwable) : throwable.toString();
        if (tracker != null)
            tracker.send(MapBuilder.createException(description, true).build());
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }
}
