/*
 * Elapsed-time display built on Chronometer but measured against wall-clock time: base is a
 * System.currentTimeMillis value, and the text shows the time since it. Ticking runs only while
 * the view is both started and visible. updateRunning tracks that pair and, on each change, either
 * refreshes the text and posts message 2 to TimeViewHandler one second later, or removes pending
 * ones. updateText renders elapsed seconds, optionally through a format string, and
 * dispatchChronometerTick notifies the listener kept in this class.
 */
package no.calnenix.leafmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.RemoteViews;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

@RemoteViews.RemoteView
public class TimeView extends Chronometer {
    private long base;
    boolean running;
    private boolean visible;
    private boolean started;
    private boolean formatErrorLogged;
    private String format;
    private Chronometer.OnChronometerTickListener tickListener;
    /**
     * The formatter writes into formatBuilder and is rebuilt when the default locale changes.
     */
    private Formatter formatter;
    private Locale locale;
    private StringBuilder formatBuilder;
    private Object[] formatArgs = new Object[1];
    private StringBuilder timeBuffer = new StringBuilder(8);
    private Handler handler = new TimeViewHandler(this);

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public TimeView(Context context) {
        this(context, null, 0);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Starting at the current time makes a fresh view read 00:00.
        this.base = System.currentTimeMillis();
        this.updateText(this.base);
    }

    public void setBase(long base) {
        this.base = base;
        // The listener is notified and the text refreshed right away, even while stopped.
        this.dispatchChronometerTick();
        this.updateText(System.currentTimeMillis());
    }

    public long getBase() {
        return this.base;
    }

    public void setFormat(String format) {
        super.setFormat(format);
        this.format = format;
        // formatBuilder is created once here, so a non-null format always has a buffer for
        // updateText.
        if (format != null && this.formatBuilder == null)
            this.formatBuilder = new StringBuilder(format.length() * 2);
    }

    public void setOnChronometerTickListener(Chronometer.OnChronometerTickListener listener) {
        super.setOnChronometerTickListener(listener);
        // Kept locally because dispatchChronometerTick reads this field, not the superclass's.
        this.tickListener = listener;
    }

    public void start() {
        this.started = true;
        this.updateRunning();
    }

    public void stop() {
        this.started = false;
        this.updateRunning();
    }

    public void setStarted(boolean started) {
        this.started = started;
        this.updateRunning();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.visible = false;
        this.updateRunning();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility other than VISIBLE pauses ticking.
        this.visible = visibility == VISIBLE;
        this.updateRunning();
    }

    final synchronized void updateText(long now) {
        // Integer division floors to whole seconds: a base 90500 ms in the past gives 90 s, shown
        // as 01:30.
        long seconds = (now - this.base) / 1000L;
        String text = DateUtils.formatElapsedTime(this.timeBuffer, seconds);
        if(this.format != null) {
            Locale loc = Locale.getDefault();
            if(this.formatter == null || !loc.equals(this.locale)) {
                this.locale = loc;
                this.formatter = new Formatter(this.formatBuilder, loc);
            }

            this.formatBuilder.setLength(0);
            this.formatArgs[0] = text;

            try {
                // With format "Time: %s" the text becomes "Time: 01:30".
                this.formatter.format(this.format, this.formatArgs);
                text = this.formatBuilder.toString();
            } catch (IllegalFormatException e) {
                // A bad format is logged once, and the plain elapsed text is shown instead.
                if(!this.formatErrorLogged) {
                    Log.w("TimeView", "Illegal format string: " + this.format);
                    this.formatErrorLogged = true;
                }
            }
        }

        this.setText(text);
    }

    private void updateRunning() {
        boolean running = this.visible && this.started;
        if(running != this.running) {
            if(running) {
                this.updateText(System.currentTimeMillis());
                this.dispatchChronometerTick();
                // Message code 2 is the one removed below, so stopping cancels the pending tick.
                this.handler.sendMessageDelayed(Message.obtain(this.handler, 2), 1000L);
            } else {
                this.handler.removeMessages(2);
            }

            this.running = running;
        }

    }

    void dispatchChronometerTick() {
        if(this.tickListener != null) {
            this.tickListener.onChronometerTick(this);
        }
    }
}
