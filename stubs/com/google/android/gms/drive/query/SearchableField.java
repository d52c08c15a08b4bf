// Stand-in for Google Drive (com.google.android.gms.drive, a server): SearchableField, the metadata a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {

    /**
     * Only TITLE here; Drive's SearchableField also has MIME_TYPE, TRASHED, PARENTS and others.
     */
    public static final SearchableField TITLE = new SearchableField() {
        @Override
        Object valueOf(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    abstract Object valueOf(Metadata metadata);
}
