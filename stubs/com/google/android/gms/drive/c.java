// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveClient (obfuscated name drive.c).
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class c {

    c() {
    }

    /** requestSync: the folder is on this machine and always up to date, so there is nothing to fetch */
    public Task<Void> a() {
        return Tasks.call(Drive.executor, () -> null);
    }
}
