// Stand-in for Play Services Drive: the id of one file of the local Drive.
package com.google.android.gms.drive;

/**
 * Lacks equals, unlike Play Services' DriveId.
 */
public final class DriveId {
    private static final String PREFIX = "DriveId:";
    final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX) || s.length() == PREFIX.length())
            throw new IllegalArgumentException("Invalid DriveId: " + s);
        return new DriveId(s.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + resourceId;
    }
}
