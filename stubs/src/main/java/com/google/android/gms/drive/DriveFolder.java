// Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder: the root folder of the in-process
// Drive store, holding its files; createFile stores the bytes written to the contents under the change set's title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DriveFolder {

    final List<DriveFile> files = new ArrayList<>();

    DriveFolder() {
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        if (!DriveApi.isConnected(client) || contents == null) {
            return new PendingResult<>(new DriveFileResult(new Status(false)));
        }
        files.add(new DriveFile(this, changeSet.title, contents.toByteArray()));
        return new PendingResult<>(new DriveFileResult(new Status(true)));
    }

    /**
     * Status only; Drive's result also gives the new file through getDriveFile().
     */
    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
