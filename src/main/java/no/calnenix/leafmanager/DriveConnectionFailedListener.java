/*
 * Counts down the latch when the connection fails, so a wait on it ends on failure as well as on
 * success; the end of the wait alone does not mean the client is connected.
 */
package no.calnenix.leafmanager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;

class DriveConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final GoogleDriveService service;
    private final CountDownLatch latch;

    DriveConnectionFailedListener(GoogleDriveService driveService, CountDownLatch countDownLatch) {
        service = driveService;
        latch = countDownLatch;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        latch.countDown();
    }
}
