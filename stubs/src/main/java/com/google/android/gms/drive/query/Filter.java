// Stand-in for Google Play services' com.google.android.gms.drive.query.Filter: one condition of a Drive query,
// a field that must equal a value.
package com.google.android.gms.drive.query;

public class Filter {

    final String field;
    final String value;

    Filter(String field, String value) {
        this.field = field;
        this.value = value;
    }
}
