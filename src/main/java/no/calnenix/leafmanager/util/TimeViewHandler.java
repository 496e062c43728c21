/*
 * Each tick redraws the view's text from the wall clock and queues the next tick.
 */
package no.calnenix.leafmanager.util;

import android.os.Handler;
import android.os.Message;

/**
 * Ticks a running TimeView once a second with message 2.
 */
class TimeViewHandler extends Handler {
	private final TimeView view;

	TimeViewHandler(TimeView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// When view.running is false, nothing more is queued and the loop stops.
		if (msg.what == 2 && view.running) {
			view.updateText(System.currentTimeMillis());
			view.dispatchChronometerTick();
			sendMessageDelayed(Message.obtain(this, 2), 1000L);
		}
	}
}
