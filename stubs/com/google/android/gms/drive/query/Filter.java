// Stand-in for Play Services Drive: one field that must equal one value.
package com.google.android.gms.drive.query;

public final class Filter {
    final SearchableField field;
    final String value;

    Filter(SearchableField field, String value) {
        this.field = field;
        this.value = value;
    }
}
