// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveFolder, the root folder, the only one there is.
package com.google.android.gms.drive;

public class DriveFolder {

    DriveFolder() {
    }
}
