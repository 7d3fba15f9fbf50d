// Stand-in for Google Play services' com.google.android.gms.drive.DriveContents: the bytes of a file of the
// in-process Drive store, read through getInputStream() and written through getOutputStream().
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    DriveContents(byte[] contents) {
        bytes.write(contents, 0, contents.length);
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public OutputStream getOutputStream() {
        return bytes;
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
