// Stand-in for Play Services Drive: a file or folder of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveResource {
    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public static class MetadataResult implements Result {
        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    /**
     * The result is fixed before this returns, while Play Services fetches metadata asynchronously
     * from the Drive service.
     */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        boolean exists = client.isConnected() && DriveApi.metaFile(client, driveId).isFile();
        return new PendingResult<MetadataResult>(exists ? new MetadataResult(Status.SUCCESS, new Metadata(driveId))
                : new MetadataResult(Status.ERROR, null));
    }
}
