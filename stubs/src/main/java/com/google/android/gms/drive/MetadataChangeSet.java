// Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet: the title a new file gets in
// the in-process Drive store. The store keeps titles only; the mime type and star are taken and not kept.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
