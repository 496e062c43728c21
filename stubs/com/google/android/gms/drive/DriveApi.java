// Stand-in for Play Services Drive: each file is a content file and a ".meta" file (title, then
// MIME type) in the connected client's folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DriveApi {
    DriveApi() {
    }

    public static class ContentsResult implements Result {
        private final Status status;
        private final Contents contents;

        ContentsResult(Status status, Contents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Contents getContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    static File contentFile(GoogleApiClient client, DriveId id) {
        return new File(client.getFolder(), id.resourceId);
    }

    static File metaFile(GoogleApiClient client, DriveId id) {
        return new File(client.getFolder(), id.resourceId + ".meta");
    }

    /**
     * Ids are small numbers, from the first one counting up from 1 that has no .meta file. Drive
     * uses opaque resource ids instead.
     */
    static DriveId newId(GoogleApiClient client) {
        int next = 1;
        while (metaFile(client, new DriveId(Integer.toString(next))).exists())
            next++;
        return new DriveId(Integer.toString(next));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    /**
     * The root has the fixed id "root" and no files on disk. Every created file lies flat in the
     * client's folder.
     */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId("root"));
    }

    public PendingResult<ContentsResult> newContents(GoogleApiClient client) {
        try {
            File file = File.createTempFile("new", ".tmp", client.getFolder());
            return new PendingResult<ContentsResult>(new ContentsResult(Status.SUCCESS, new Contents(file)));
        } catch (Exception e) {
            return new PendingResult<ContentsResult>(new ContentsResult(Status.ERROR, null));
        }
    }

    /** Finds the files whose title and MIME type match every filter of the query, oldest first. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        try {
            int end = Integer.parseInt(newId(client).resourceId);
            for (int n = 1; n < end; n++) {
                DriveId id = new DriveId(Integer.toString(n));
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(metaFile(client, id)), "UTF-8"));
                String title = reader.readLine();
                String mimeType = reader.readLine();
                reader.close();
                if (query.matches(title, mimeType))
                    found.add(new Metadata(id));
            }
        } catch (IOException e) {
            return new PendingResult<MetadataBufferResult>(new MetadataBufferResult(Status.ERROR, null));
        }
        return new PendingResult<MetadataBufferResult>(new MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(found)));
    }
}
