// Stand-in for Google Play services' com.google.android.gms.drive.DriveApi. Google Drive is a sign-in and storage
// service and is not rebuilt: files (a title and bytes) are kept in one in-process store, the root folder, for as
// long as the process runs, so DictionaryActivity's backup and restore run on the device. Calls made without a
// connected GoogleApiClient fail.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DriveApi {

    private final DriveFolder rootFolder = new DriveFolder();

    DriveApi() {
    }

    static boolean isConnected(GoogleApiClient client) {
        return client != null && client.isConnected();
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        if (!isConnected(client)) {
            return new PendingResult<>(new MetadataBufferResult(new Status(false), null));
        }
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile file : rootFolder.files) {
            if (query.matches(file.title)) {
                found.add(file);
            }
        }
        return new PendingResult<>(new MetadataBufferResult(new Status(true), new MetadataBuffer(found)));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        if (!isConnected(client)) {
            return new PendingResult<>(new DriveContentsResult(new Status(false), null));
        }
        return new PendingResult<>(new DriveContentsResult(new Status(true), new DriveContents(new byte[0])));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return rootFolder;
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
