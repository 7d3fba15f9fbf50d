// Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer: the files a query on the
// in-process Drive store found, as they were when it ran.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {

    private final List<Metadata> metadataList = new ArrayList<>();
    boolean released;

    MetadataBuffer(List<DriveFile> files) {
        for (DriveFile file : files) {
            metadataList.add(new Metadata(this, file));
        }
    }

    public int getCount() {
        return metadataList.size();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return metadataList.iterator();
    }

    public void release() {
        released = true;
    }
}
