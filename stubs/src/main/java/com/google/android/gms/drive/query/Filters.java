// Stand-in for Google Play services' com.google.android.gms.drive.query.Filters: makes the conditions of a Drive query.
package com.google.android.gms.drive.query;

public class Filters {

    public static Filter eq(String field, String value) {
        return new Filter(field, value);
    }
}
