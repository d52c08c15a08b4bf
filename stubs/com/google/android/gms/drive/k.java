// Stand-in for Google Drive (com.google.android.gms.drive, a server): Metadata (obfuscated name drive.k) of one file.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Date;
import java.util.Map;

public class k {

    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;
    private final Map<CustomPropertyKey, String> customProperties;

    k(DriveId driveId, String title, Date modifiedDate, Map<CustomPropertyKey, String> customProperties) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
        this.customProperties = customProperties;
    }

    /** getCustomProperties */
    public Map<CustomPropertyKey, String> a() {
        return customProperties;
    }

    /** getDriveId */
    public DriveId b() {
        return driveId;
    }

    /** getModifiedDate */
    public Date c() {
        return modifiedDate;
    }

    /** getTitle */
    public String d() {
        return title;
    }

    /** freeze: a copy that stays valid once its buffer is released (these metadata are plain values already) */
    public k freeze() {
        return this;
    }
}
