// Stand-in for Play Services Drive: one file of the local Drive, opened and committed for real.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_WRITE = 805306368;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** Opens the file read-write whatever the mode; see Contents. */
    public PendingResult<DriveApi.ContentsResult> openContents(GoogleApiClient client, int mode, Object progressListener) {
        try {
            File file = DriveApi.contentFile(client, driveId);
            if (!file.isFile())
                throw new IOException("No such file: " + driveId.encodeToString());
            return new PendingResult<DriveApi.ContentsResult>(new DriveApi.ContentsResult(Status.SUCCESS, new Contents(file)));
        } catch (Exception e) {
            return new PendingResult<DriveApi.ContentsResult>(new DriveApi.ContentsResult(Status.ERROR, null));
        }
    }

    /**
     * Only closes the descriptors. Writes already went straight to the local file, so nothing more
     * is committed.
     */
    public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents) {
        try {
            contents.close();
            return new PendingResult<Status>(Status.SUCCESS);
        } catch (IOException e) {
            return new PendingResult<Status>(Status.ERROR);
        }
    }
}
