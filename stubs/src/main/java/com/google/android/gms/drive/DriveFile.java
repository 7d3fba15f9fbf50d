// Stand-in for Google Play services' com.google.android.gms.drive.DriveFile: a file (title and bytes) in the
// in-process Drive store. open() gives its bytes back while it is stored; delete() removes it from the store.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile {

    public static final int MODE_READ_ONLY = 1;

    final String title;
    private final DriveFolder folder;
    private final byte[] contents;

    DriveFile(DriveFolder folder, String title, byte[] contents) {
        this.folder = folder;
        this.title = title;
        this.contents = contents;
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(DriveApi.isConnected(client) && folder.files.remove(this)));
    }

    // the store reads at once, so there is no download progress to report to progressListener (the app passes null)
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener) {
        if (!DriveApi.isConnected(client) || !folder.files.contains(this)) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(false), null));
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(true), new DriveContents(contents)));
    }
}
