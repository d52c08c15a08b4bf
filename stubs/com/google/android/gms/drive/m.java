// Stand-in for Google Drive (com.google.android.gms.drive, a server): MetadataChangeSet (obfuscated name drive.m) and its builder m.a_2.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.HashMap;
import java.util.Map;

public class m {

    final String title;
    final Map<CustomPropertyKey, String> customProperties;

    private m(String title, Map<CustomPropertyKey, String> customProperties) {
        this.title = title;
        this.customProperties = customProperties;
    }

    /** MetadataChangeSet.Builder */
    public static class a_2 {

        private String title;
        private final Map<CustomPropertyKey, String> customProperties = new HashMap<>();

        /** setTitle */
        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        /** setCustomProperty */
        public a_2 a(CustomPropertyKey key, String value) {
            customProperties.put(key, value);
            return this;
        }

        /** setMimeType: nothing reads it back, so it is not kept */
        public a_2 a(String mimeType) {
            return this;
        }

        /** build */
        public m a() {
            return new m(title, customProperties);
        }
    }
}
