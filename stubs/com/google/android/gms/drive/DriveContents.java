// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveContents, an opened file's streams.
package com.google.android.gms.drive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    /** the file opened, null for new contents */
    final String id;
    /** written contents wait here until they are committed */
    final File temp;
    private final InputStream in;
    final OutputStream out;

    DriveContents(String id, InputStream in, File temp, OutputStream out) {
        this.id = id;
        this.in = in;
        this.temp = temp;
        this.out = out;
    }

    /** files opened for reading */
    public InputStream getInputStream() {
        return in;
    }

    /** files opened for writing, new contents */
    public OutputStream getOutputStream() {
        return out;
    }
}
