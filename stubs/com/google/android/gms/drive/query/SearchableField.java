// Stand-in for Play Services Drive: the fields a query can filter on.
package com.google.android.gms.drive.query;

public enum SearchableField {
    TITLE, MIME_TYPE
}
