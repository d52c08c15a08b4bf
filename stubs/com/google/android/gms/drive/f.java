// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveFolder (obfuscated name drive.f), the root folder, the only one there is.
package com.google.android.gms.drive;

public class f {

    f() {
    }
}
