// Stand-in for Google Drive (com.google.android.gms.drive, a server): Drive, the entry point; the files live in a folder on this machine.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    /** runs the file work off the caller's thread, one job at a time, as a remote service would */
    static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "drive");
        thread.setDaemon(true);
        return thread;
    });

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    /**
     * Ignores the account, so all accounts share one folder, unlike Google Drive, which keeps
     * files per account.
     */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(folder(context));
    }

    /** the system property drive.folder (so that two app data sets can share one folder), else files/drive of the app */
    private static File folder(Context context) {
        String path = System.getProperty("drive.folder");
        File folder = path != null ? new File(path) : new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }
}
