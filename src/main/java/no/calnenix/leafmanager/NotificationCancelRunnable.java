/*
 * When run, cancels the notification posted under id 2 through the system NotificationManager,
 * using the service's App as the context.
 */
package no.calnenix.leafmanager;

import android.app.NotificationManager;
import android.content.Context;

class NotificationCancelRunnable implements Runnable {
    final CarwingsRequestService service;

    NotificationCancelRunnable(CarwingsRequestService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ((NotificationManager) service.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(2);
    }
}
