// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveFile.
package com.google.android.gms.drive;

public class DriveFile {

    public static final int MODE_READ_ONLY = 0x10000000;
    public static final int MODE_WRITE_ONLY = 0x20000000;

    final String id;

    DriveFile(String id) {
        this.id = id;
    }
}
