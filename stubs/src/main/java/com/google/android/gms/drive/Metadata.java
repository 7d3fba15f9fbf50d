// Stand-in for Google Play services' com.google.android.gms.drive.Metadata: one file found by a query on the
// in-process Drive store; its data is valid until its MetadataBuffer is released.
package com.google.android.gms.drive;

public class Metadata {

    private final MetadataBuffer buffer;
    private final DriveFile file;

    Metadata(MetadataBuffer buffer, DriveFile file) {
        this.buffer = buffer;
        this.file = file;
    }

    public boolean isDataValid() {
        return !buffer.released;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
