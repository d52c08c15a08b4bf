// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveFile (obfuscated name drive.e).
package com.google.android.gms.drive;

public class e {

    final String id;

    e(String id) {
        this.id = id;
    }
}
