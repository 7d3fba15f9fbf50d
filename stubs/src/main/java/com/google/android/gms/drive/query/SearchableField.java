// Stand-in for Google Play services' com.google.android.gms.drive.query.SearchableField: the file fields a Drive
// query can filter on; the in-process store searches by title.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
}
