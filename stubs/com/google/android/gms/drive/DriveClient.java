// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveClient.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {

    DriveClient() {
    }

    /** the folder is on this machine and always up to date, so there is nothing to fetch */
    public Task<Void> requestSync() {
        return Tasks.call(Drive.executor, () -> null);
    }
}
