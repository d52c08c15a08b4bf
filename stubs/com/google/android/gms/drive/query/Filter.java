// Stand-in for Google Drive (com.google.android.gms.drive, a server): Filter, one condition of a query.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    boolean matches(Metadata metadata);
}
