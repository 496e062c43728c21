// Stand-in for Play Services Drive: the root folder of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder extends DriveResource {
    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile driveFile;

        DriveFileResult(Status status, DriveFile driveFile) {
            this.status = status;
            this.driveFile = driveFile;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return driveFile;
        }
    }

    /** Stores the new contents under a fresh id, with the change set's title and type. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes, Contents contents) {
        try {
            contents.close();
            DriveId id = DriveApi.newId(client);
            if (!contents.file.renameTo(DriveApi.contentFile(client, id)))
                throw new IOException("Cannot store " + contents.file);
            // Only title and MIME type are kept, one per line, and DriveApi.query reads them back
            // in that order.
            FileOutputStream meta = new FileOutputStream(DriveApi.metaFile(client, id));
            meta.write((changes.title + "\n" + changes.mimeType + "\n").getBytes("UTF-8"));
            meta.close();
            return new PendingResult<DriveFileResult>(new DriveFileResult(Status.SUCCESS, new DriveFile(id)));
        } catch (IOException e) {
            return new PendingResult<DriveFileResult>(new DriveFileResult(Status.ERROR, null));
        }
    }
}
