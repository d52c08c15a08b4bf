// Stand-in for Google Drive (com.google.android.gms.drive, a server): CustomPropertyKey, the key of a custom file property.
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {

    private final String key;
    /** 0 PRIVATE (this app's), 1 PUBLIC */
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CustomPropertyKey
                && key.equals(((CustomPropertyKey) obj).key) && visibility == ((CustomPropertyKey) obj).visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }
}
