// Stand-in for Google Drive (com.google.android.gms.drive, a server): MetadataChangeSet and its builder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.HashMap;
import java.util.Map;

public class MetadataChangeSet {

    final String title;
    final Map<CustomPropertyKey, String> customProperties;

    private MetadataChangeSet(String title, Map<CustomPropertyKey, String> customProperties) {
        this.title = title;
        this.customProperties = customProperties;
    }

    public static class Builder {

        private String title;
        private final Map<CustomPropertyKey, String> customProperties = new HashMap<>();

            public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

            /**
             * Any key and value are stored as given, with no check on size or count, both of which
             * the Drive API limits.
             */
            public Builder setCustomProperty(CustomPropertyKey key, String value) {
            customProperties.put(key, value);
            return this;
        }

        /** nothing reads it back, so it is not kept */
        public Builder setMimeType(String mimeType) {
            return this;
        }

            public MetadataChangeSet build() {
            return new MetadataChangeSet(title, customProperties);
        }
    }
}
