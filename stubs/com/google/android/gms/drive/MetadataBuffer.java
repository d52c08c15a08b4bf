// Stand-in for Google Drive (com.google.android.gms.drive, a server): MetadataBuffer, the result of a query.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** nothing to free here */
    public void release() {
    }
}
