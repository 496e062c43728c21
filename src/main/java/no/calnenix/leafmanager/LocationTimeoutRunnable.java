package no.calnenix.leafmanager;

class LocationTimeoutRunnable implements Runnable {
    final CarwingsUpdateService service;

    LocationTimeoutRunnable(CarwingsUpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Each run counts one tick of a second. Once more than timeoutMinutes have passed, both
        // providers are marked disabled.
        service.fixCount++;           //increment the fix count
        if (service.fixCount > service.timeoutMinutes * 60) {
            service.gpsDisabled = true;
            service.networkDisabled = true;
        }
        service.bestLocation = service.getBestLastKnownLocation();            //get the best last location
        // Without a fix, it polls again every second.
        if (service.bestLocation == null)
            service.handler.postDelayed(this, 1000);
        else { //we have a location
            if (service.useHomeLocation) {
                service.app.setHomeLocation(service.bestLocation);
            } else {
                service.app.setStopLocation(service.bestLocation);
            }
            service.locating = false;

            // The service stops only if no other request flag is still pending.
            if (service.app.getFlags() == 0)
                service.stopSelf();
        }
    }
}
