/*
 * Runs the service's widget update on its own thread and logs any failure. Afterwards it stops the
 * service when no App flags are set and no location lookup is running.
 */
package no.calnenix.leafmanager;

import android.util.Log;

public class CarwingsUpdateThread extends Thread {
    final CarwingsUpdateService service;

    public CarwingsUpdateThread(CarwingsUpdateService carwingsUpdateService) {
	    service = carwingsUpdateService;
    }

	@Override
	public void run() {
		try {
			service.updateWidgets();
		} catch (Exception e) {
			reportError(e);
		} finally {
			// This is in finally so the stop check also runs after a failed update; a set flag or
			// an active lookup keeps the service alive.
			if(service.app.getFlags() == 0 && !service.locating) {
				//stop now that we're done
				service.stopSelf();
			}
		}
	}

	private void reportError(Exception e) {
		Log.e("LeafManager", "Widget update failed", e);
	}
}
