// Stand-in for Play Services Drive: the metadata of one local file.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;

    Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
