// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveContents (obfuscated name drive.d), an opened file's streams.
package com.google.android.gms.drive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class d {

    /** the file opened, null for new contents */
    final String id;
    /** written contents wait here until they are committed */
    final File temp;
    private final InputStream in;
    final OutputStream out;

    d(String id, InputStream in, File temp, OutputStream out) {
        this.id = id;
        this.in = in;
        this.temp = temp;
        this.out = out;
    }

    /** getInputStream (files opened for reading) */
    public InputStream c() {
        return in;
    }

    /** getOutputStream (files opened for writing, new contents) */
    public OutputStream d() {
        return out;
    }
}
