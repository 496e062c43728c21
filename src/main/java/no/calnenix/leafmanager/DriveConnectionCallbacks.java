/*
 * Releases any thread waiting on the given CountDownLatch once the Google API client reports a
 * connection. A suspended connection does nothing, so it neither releases nor resets the latch.
 */
package no.calnenix.leafmanager;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;

class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final GoogleDriveService service;
    private final CountDownLatch latch;

    DriveConnectionCallbacks(GoogleDriveService driveService, CountDownLatch countDownLatch) {
        service = driveService;
        latch = countDownLatch;
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Let the waiting thread go on
        latch.countDown();
    }
}
