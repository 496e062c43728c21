// Stand-in for Play Services Drive (not served by any registry): a Drive kept in a folder of the
// app on this machine (see GoogleApiClient.getFolder).
package com.google.android.gms.drive;

public final class Drive {
    public static final Object API = "drive";
    public static final Object SCOPE_FILE = "drive.file";
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
