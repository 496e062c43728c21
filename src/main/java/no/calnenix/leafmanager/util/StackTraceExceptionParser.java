/*
 * Formats exceptions for Google Analytics as the thread name followed by the full printed stack
 * trace, causes included.
 */
package no.calnenix.leafmanager.util;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return "Thread: " + threadName + ", Exception: " + sw.getBuffer().toString();
    }
}
