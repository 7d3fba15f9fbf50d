// Stand-in for Google Play services' com.google.android.gms.drive.DriveId: points to a file of the in-process
// Drive store.
package com.google.android.gms.drive;

public class DriveId {

    private final DriveFile file;

    DriveId(DriveFile file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return file;
    }
}
