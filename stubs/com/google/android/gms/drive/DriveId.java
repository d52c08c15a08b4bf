// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveId, what Metadata.getDriveId() returns.
package com.google.android.gms.drive;

public class DriveId {

    private final String id;

    DriveId(String id) {
        this.id = id;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(id);
    }
}
